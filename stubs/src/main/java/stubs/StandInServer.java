/*
 * Stand-in for the SDK's servers (config download, event upload, images, the dashboard's live connection), on
 * 127.0.0.1 only. The SDK hides its URL paths, header names and JSON keys, so this server relies on none of them:
 *  - GET of a file that exists in the image folder: that file's bytes;
 *  - any other GET: the config file it was started with (read anew on each request), with an ETag header made from
 *    its bytes, or 304 when any request header carries that ETag;
 *  - any request with a body (POST, PUT, ...): the body, gunzipped when it is gzip, is kept in order (and appended
 *    as a line to the events file if one is given); the answer is 200 with a Date header and the JSON object "{}";
 *  - the dashboard's side of the WebSocket (DashboardSocket) on its own port.
 * Start: --port N --config FILE --images DIR --ws-port N --events FILE (port 0 = any free port). Each line typed
 * on standard input is sent to the connected dashboard clients as a text message.
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandInServer implements HttpHandler {
    private final File config;
    private final File images;
    private final File eventsFile;
    private final boolean echo;
    private final List<String> events = new ArrayList<String>();
    private HttpServer http;
    private DashboardSocket dashboard;

    public StandInServer(File config, File images, File eventsFile, boolean echo) {
        this.config = config;
        this.images = images;
        this.eventsFile = eventsFile;
        this.echo = echo;
    }

    /** Starts a quiet server for tests: HTTP on port, dashboard on wsPort (0 = any free port, -1 = no dashboard). */
    public static StandInServer start(int port, File config, File images, int wsPort) throws IOException, InterruptedException {
        StandInServer server = new StandInServer(config, images, null, false);
        server.start(port, wsPort);
        return server;
    }

    public void start(int port, int wsPort) throws IOException, InterruptedException {
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.http.createContext("/", this);
        this.http.start();
        if (wsPort >= 0) {
            this.dashboard = new DashboardSocket(wsPort, this.echo);
            this.dashboard.begin();
        }
    }

    public void stop() throws InterruptedException {
        this.http.stop(0);
        if (this.dashboard != null) {
            this.dashboard.stop(1000);
        }
    }

    public int httpPort() {
        return this.http.getAddress().getPort();
    }

    public int wsPort() {
        return this.dashboard.getPort();
    }

    public DashboardSocket dashboard() {
        return this.dashboard;
    }

    /** The bodies of the uploads received so far, gunzipped, in order. */
    public synchronized List<String> receivedEvents() {
        return new ArrayList<String>(this.events);
    }

    /** The dashboard messages received so far as JSON text, in order. */
    public List<String> receivedMessages() {
        return this.dashboard.received();
    }

    /** Sends a text JSON message to the connected dashboard clients; returns how many got it. */
    public int send(String json) {
        return this.dashboard.send(json);
    }

    /** Closes the dashboard connections. */
    public void drop() {
        this.dashboard.drop();
    }

    public synchronized boolean awaitEvents(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (this.events.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return this.events.size() >= count;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            log(method + " " + exchange.getRequestURI() + " (" + body.length + " bytes)");
            if (!method.equals("GET") && !method.equals("HEAD")) {
                keep(exchange, body);
                return;
            }
            File image = imageFile(exchange.getRequestURI().getPath());
            if (image != null) {
                reply(exchange, 200, Files.readAllBytes(image.toPath()), Files.probeContentType(image.toPath()));
            } else if (this.config == null || !this.config.isFile()) {
                reply(exchange, 404, new byte[0], null);
            } else {
                serveConfig(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    private void serveConfig(HttpExchange exchange) throws IOException {
        byte[] bytes = Files.readAllBytes(this.config.toPath());
        CRC32 crc = new CRC32();
        crc.update(bytes);
        String etag = "\"" + Long.toHexString(crc.getValue()) + "-" + bytes.length + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (carries(exchange.getRequestHeaders(), etag)) {
            exchange.sendResponseHeaders(304, -1);
            log("  304 " + etag);
            return;
        }
        reply(exchange, 200, bytes, "application/json; charset=utf-8");
        log("  200 config " + etag);
    }

    /** Whether any request header carries the ETag (header names are not relied upon). */
    private static boolean carries(Headers headers, String etag) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            for (String value : header.getValue()) {
                for (String part : value.split(",")) {
                    String tag = part.trim();
                    if (tag.startsWith("W/")) {
                        tag = tag.substring(2);
                    }
                    if (tag.equals(etag) || ("\"" + tag + "\"").equals(etag)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private File imageFile(String path) throws IOException {
        if (this.images == null || path == null) {
            return null;
        }
        File root = this.images.getCanonicalFile();
        File file = new File(root, path).getCanonicalFile();
        if (!file.isFile() || !file.toPath().startsWith(root.toPath())) {
            return null;
        }
        return file;
    }

    private void keep(HttpExchange exchange, byte[] body) throws IOException {
        String text = text(body);
        synchronized (this) {
            this.events.add(text);
            if (this.eventsFile != null) {
                OutputStream out = new FileOutputStream(this.eventsFile, true);
                try {
                    out.write((text.replace("\n", " ") + "\n").getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            }
            notifyAll();
        }
        log("  kept " + text);
        // com.sun.net.httpserver adds the Date header (RFC 1123) to every response.
        reply(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void reply(HttpExchange exchange, int code, byte[] bytes, String type) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(code, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }

    /** The bytes as UTF-8 text, gunzipped first when they start with the gzip magic. */
    static String text(byte[] bytes) throws IOException {
        if (bytes.length >= 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
            try {
                bytes = in.readAllBytes();
            } finally {
                in.close();
            }
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private void log(String line) {
        if (this.echo) {
            System.out.println("[http] " + line);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 8080;
        int wsPort = 8081;
        File config = null;
        File images = null;
        File events = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--ws-port")) {
                wsPort = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--config")) {
                config = new File(args[i + 1]);
            } else if (args[i].equals("--images")) {
                images = new File(args[i + 1]);
            } else if (args[i].equals("--events")) {
                events = new File(args[i + 1]);
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        StandInServer server = new StandInServer(config, images, events, true);
        server.start(port, wsPort);
        System.out.println("stand-in server: http://127.0.0.1:" + server.httpPort()
                + (wsPort >= 0 ? ", dashboard ws://127.0.0.1:" + server.wsPort() + "/" : ""));
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = stdin.readLine()) != null) {
            if (wsPort >= 0 && line.trim().length() > 0) {
                System.out.println("[dashboard] sent to " + server.send(line.trim()) + " client(s)");
            }
        }
        // Without standard input (started in the background), serve until the process is ended.
        Thread.currentThread().join();
    }
}
