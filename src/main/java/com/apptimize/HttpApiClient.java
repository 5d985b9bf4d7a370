/*
 * Sends HTTP requests and hands the results to callbacks: each public request method wraps its URL
 * and optional body in a request object and passes it, with a callback, to executeRequest. That
 * method calls onRetry without touching the network when the monitor reports offline. Otherwise it
 * opens a connection, sets shared headers, writes a gzip-compressed body when one is present, and
 * maps a 304 to onComplete, a 200 to onSuccess with the parsed body, and any other code or IO
 * error to onFailure. Every request method locks the instance, so requests on one client run one
 * at a time.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpApiClient {
    static final String logTag = HttpApiClient.class.getSimpleName();

    // Stored XOR-encoded and decoded once when the class is loaded.
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    final ClientSettings settings;
    final Random random;
    private final DeviceInfo deviceInfo;
    final String appKey;
    private final ApptimizeInstance eventLogger;
    private final ImageConfig networkMonitor;

    public HttpApiClient(ClientSettings settings, Random random, DeviceInfo deviceInfo, String appKey, ApptimizeInstance eventLogger, ImageConfig networkMonitor) {
        this.settings = settings;
        this.random = random;
        this.deviceInfo = deviceInfo;
        this.appKey = appKey;
        this.eventLogger = eventLogger;
        this.networkMonitor = networkMonitor;
    }

    /**
     * Each character is XORed with a key picked by its index modulo 5, cycling 84, 74, 93, 79,
     * 102; for example, index 7 gives 7 % 5 = 2, so key 93. XOR is its own inverse, and the result
     * is interned.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    private void applyHeaders(HttpURLConnection c, String eTag) {
        String userAgent = strings[8] + deviceInfo.summary + strings[7] + FileUtils.getPlatformInfo();

        c.setRequestProperty(strings[5], userAgent);
        c.setRequestProperty(strings[10], appKey);
        c.setRequestProperty(strings[9], strings[4]);
        c.setRequestProperty(strings[3], strings[2]);

        // This header is added only for a non-null eTag.
        if (eTag != null) {
            c.setRequestProperty(strings[6], eTag);
        }
    }

    /**
     * Reads the whole stream and decodes it with the charset named in the table. Malformed JSON is
     * logged and yields null, while read errors still throw.
     */
    JSONObject parseJson(InputStream is) throws IOException {
        final byte[] bytes = CryptoUtil.readFully(is);
        String jsonString = new String(bytes, strings[0]);
        JSONObject object = null;

        try {
            object = new JSONObject(jsonString);
        } catch (JSONException e) {
            ApptimizeLog.debugWithThrowable(logTag, strings[1], e);
        }

        return object;
    }

    private synchronized <T> void executeRequest(final StreamParser<T> streamParser, final ResponseCallback<T> responseCallback) {
        // When offline, no connection is opened and onRetry, not onFailure, is called.
        if (networkMonitor.isOffline()) {
            responseCallback.onRetry();
            return;
        }

        ApptimizeLog.debug(logTag, strings[22] + streamParser.source + strings[19] + streamParser.name);

        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(streamParser.name);
            urlConnection = openConnection(url);

            // The parser's type field is sent as the eTag and its name is the URL; source only
            // feeds the log lines here.
            applyHeaders(urlConnection, streamParser.type);

            // Every request starts with one method. A non-null identifier, which is the body,
            // switches to a second method, enables output and sets one more header.
            urlConnection.setRequestMethod(strings[11]);

            if (streamParser.identifier != null) {
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod(strings[18]);
                urlConnection.setRequestProperty(strings[21], strings[23]);
                DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());

                // An empty compressed body is recorded as an event but still written.
                byte[] bytes = CryptoUtil.gzipCompress(streamParser.identifier);
                if (bytes.length == 0) {
                    eventLogger.getEventLog().trackEvent(EventType.EMPTY_REQUEST_BODY);
                }
                dos.write(bytes);
                dos.flush();
                dos.close();
            }

            // Reading the response code completes the exchange; a 304 means no body is read.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                ApptimizeLog.debugForced(logTag, strings[12] + streamParser.source);
                responseCallback.onComplete();
                return;
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                // The connection is disconnected in finally once onSuccess returns, so the
                // callback must read what it needs from it before returning.
                responseCallback.onSuccess(streamParser.parse(in), urlConnection);
                return;
            }
            ApptimizeLog.warningForced(logTag, strings[17] + streamParser.source + strings[13] + responseCode);
            responseCallback.onFailure();
        } catch (MalformedURLException e) {
            ApptimizeLog.warningWithThrowable(logTag, strings[14] + streamParser.source + strings[20], e);
            responseCallback.onFailure();
        } catch (IOException e) {
            ApptimizeLog.warningWithThrowable(logTag, strings[16] + streamParser.source + strings[15], e);
            responseCallback.onFailure();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Runs the request on the calling thread and returns whatever ConnectionCapture put in the
     * reference, or null if it put nothing.
     */
    public synchronized HttpURLConnection sendRequest(final String url, final String body) {
        final AtomicReference<HttpURLConnection> connection = new AtomicReference<>();

        executeRequest(new ConnectionRequest(this, url, body), new ConnectionCapture(this, connection));
        return connection.get();
    }

    public synchronized void fetchKeys(String url, ResponseCallback<Set<String>> responseCallback) {
        executeRequest(new KeysRequest(this, url), responseCallback);
    }

    public synchronized void fetchConfig(String url, String eTag, ResponseCallback<JSONObject> responseCallback) {
        executeRequest(new ConfigRequest(this, url, eTag), responseCallback);
    }

    /**
     * Sends a two-field JSON body to the registration URL via postEvents. If building the body
     * throws, the callback fails and nothing is sent.
     */
    public synchronized void registerGuid(String key, String guid, ResponseCallback<JSONObject> responseCallback) {
        JSONObject body = new JSONObject();
        try {
            body.put("key", key);
            body.put("guid", guid);
        } catch (JSONException e) {
            responseCallback.onFailure();
            return;
        }
        postEvents(settings.getRegistrationUrl(), body.toString(), responseCallback);
    }

    public synchronized void postEvents(String url, String eventsJson, ResponseCallback<JSONObject> responseCallback) {
        executeRequest(new EventsRequest(this, url, eventsJson), responseCallback);
    }

}
