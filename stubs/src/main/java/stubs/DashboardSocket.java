/*
 * Stand-in for the SDK's servers: the dashboard's side of the live WebSocket connection, on 127.0.0.1.
 * It accepts the SDK's client at any path, turns each gzip binary frame it sends into JSON text and keeps it,
 * and sends the text JSON messages a test or the operator hands it.
 */
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class DashboardSocket extends WebSocketServer {
    private final List<String> messages = new ArrayList<String>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final boolean echo;
    private Exception startError;
    private int clients;

    public DashboardSocket(int port, boolean echo) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.echo = echo;
        setReuseAddr(true);
    }

    /** Starts listening and waits until the port is bound. */
    public void begin() throws IOException, InterruptedException {
        start();
        if (!this.started.await(10, TimeUnit.SECONDS) || this.startError != null) {
            throw new IOException("dashboard socket did not start", this.startError);
        }
    }

    @Override
    public void onStart() {
        this.started.countDown();
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        this.clients++;
        notifyAll();
        log("client connected at " + handshake.getResourceDescriptor());
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        this.clients--;
        log("client closed " + code);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        keep(message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try {
            keep(StandInServer.text(bytes));
        } catch (IOException e) {
            log("undecodable binary frame of " + bytes.length + " bytes: " + e);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            this.startError = ex;
            this.started.countDown();
        }
        log("error: " + ex);
    }

    private synchronized void keep(String json) {
        this.messages.add(json);
        notifyAll();
        log("message " + json);
    }

    private void log(String line) {
        if (this.echo) {
            System.out.println("[dashboard] " + line);
        }
    }

    public synchronized List<String> received() {
        return new ArrayList<String>(this.messages);
    }

    /** Waits until a client is connected; true if one is. */
    public synchronized boolean awaitClient(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (this.clients <= 0 && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return this.clients > 0;
    }

    /** Waits until at least count messages have arrived; true if they have. */
    public synchronized boolean awaitMessages(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (this.messages.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return this.messages.size() >= count;
    }

    /** Sends a text JSON message to every connected client; returns how many got it. */
    public int send(String json) {
        int sent = 0;
        for (WebSocket conn : getConnections()) {
            if (conn.isOpen()) {
                conn.send(json);
                sent++;
            }
        }
        return sent;
    }

    /** Closes every client connection (the SDK reconnects on its own). */
    public void drop() {
        for (WebSocket conn : getConnections()) {
            conn.close();
        }
    }
}
