/*
 * Manages one websocket connection through a state machine held in state and guarded by this
 * object's monitor. connect moves from NOT_STARTED to STARTING and starts the event loop's
 * connection starter with socketCallback. openSocket moves to CONNECTING and opens the socket, and
 * onOpened moves to CONNECTED and notifies the listener. Disconnects go through scheduleReconnect,
 * which sets RECONNECT_SCHEDULED and arms a timer whose task receives this client. forceClose
 * returns to NOT_STARTED so that later callbacks close the socket or stop the starter instead of
 * reconnecting. Listener calls, compression and parsing run outside the lock.
 */
package com.apptimize;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a websocket connection open, scheduling a reconnect three seconds after it closes.
 */
public class WebSocketClient {
    private final String url;
    private final SocketConnection socket;
    private final ConnectionListener listener;
    final TaskWrapper connectionFactory;
    private final ApptimizeInstance eventLoop;
    private final ThreadingFactory timerFactory;
    private final ConnectionCallback socketCallback;

    static final String logTag = WebSocketClient.class.getSimpleName();
    /**
     * Within this class, state is read and written only while holding this object's monitor.
     */
    ConnectionState state = ConnectionState.NOT_STARTED;
    /**
     * Set once a connecting failure has been logged and cleared on a successful open, so repeated
     * failures while CONNECTING are logged only once.
     */
    private boolean reconnectPending = false;

    Timer reconnectTimer = null; // timer of the scheduled reconnect attempt

    public String getUrl() {
        return url;
    }

    public WebSocketClient(String url, WebSocketFactory socketFactory, ConnectionListener listener, ApptimizeInstance eventLoop) {
        this.url = url;
        this.listener = listener;
        this.eventLoop = eventLoop;
        this.timerFactory = this.eventLoop.getThreadingFactory();

        final List<Object> noExtraHeaders = Collections.emptyList();
        this.socketCallback = new ClientConnectionCallback(this);
        // The socket is created once with an adapter bound to this client, and openSocket reuses
        // the same instance for every attempt.
        socket = socketFactory.create(URI.create(this.url), new ResponseCallbackAdapter(this), noExtraHeaders);
        connectionFactory = this.eventLoop.getThreadingFactory().createTask(new SessionToken(this));
    }

    /**
     * Get whether the websocket is currently connected.
     */
    public synchronized boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    /**
     * Starts connecting; only has an effect before the connection was ever started.
     */
    public synchronized void connect() {
        if (state != ConnectionState.NOT_STARTED) {
            ApptimizeLog.warningTracked(logTag, messages[9]);
            return;
        }

        state = ConnectionState.STARTING;
        startConnecting();
    }

    /**
     * Closes the websocket; once it is closed, a reconnect gets scheduled.
     */
    public synchronized void disconnect() {
        if (state == ConnectionState.NOT_STARTED) {
            return;
        }

        // A connection still being opened is not closed here. The state becomes DISCONNECTING, so
        // markReconnectPending logs nothing, and scheduleReconnect then moves straight to
        // RECONNECT_SCHEDULED.
        if (state == ConnectionState.CONNECTING) {
            ConnectionTracker.markDisconnected();
            state = ConnectionState.DISCONNECTING;
            scheduleReconnect(messages[1]);
            return;
        }

        if (state == ConnectionState.CONNECTED) {
            ConnectionTracker.markDisconnected();
            // DISCONNECTING is set before close so that onOpened returns and onError only logs at
            // debug level if either arrives during shutdown.
            state = ConnectionState.DISCONNECTING;
            socket.close();
        } else {
            // In STARTING, DISCONNECTING and RECONNECT_SCHEDULED, disconnect only logs, and an
            // already scheduled reconnect timer stays armed.
            ApptimizeLog.debugTracked(logTag, messages[0]);
        }
    }

    /**
     * Calling this method force closes the websocket immediately,
     * without scheduling a reconnect.
     */
    public synchronized void forceClose() {
        ConnectionTracker.markDisconnected();
        socket.close();
        // NOT_STARTED makes a later openSocket return without opening, onOpened close the socket,
        // and scheduleReconnect stop the starter instead of rescheduling.
        state = ConnectionState.NOT_STARTED;
    }

    /**
     * Sends the message compressed; while not connected, the message is dropped with a warning.
     */
    public void send(JSONObject msg) {
        // The lock covers only the state check, so the state may change before compression and
        // sending finish.
        synchronized(this) {
            if (state != ConnectionState.CONNECTED) {
                ApptimizeLog.warningTracked(logTag, messages[13] + msg.toString());
                return;
            }
        }

        ConnectionTracker.record("", msg);

        try {
            // The JSON text is gzip-compressed. An IOException is logged and the message is
            // dropped.
            byte[] encodedMessage = CryptoUtil.gzipCompress(msg.toString());
            socket.send(encodedMessage);
        } catch (IOException e) {
            ApptimizeLog.errorTrackedWithThrowable(logTag, messages[12], e);
        }
    }

    final void startConnecting() {
        // The callback is registered before start so the starter reports to this client.
        eventLoop.getConnectionStarter().setCallback(socketCallback);
        eventLoop.getConnectionStarter().start();
    }

    final void stopConnecting() {
        eventLoop.getConnectionStarter().stop();
    }

    final synchronized void openSocket() {
        // A warning is logged for any state other than RECONNECT_SCHEDULED, but the socket is
        // still opened unless the state is NOT_STARTED. STARTING, for example, proceeds after the
        // warning.
        if (state != ConnectionState.RECONNECT_SCHEDULED) {
            ApptimizeLog.warningTracked(logTag, messages[8] + state);
        }

        if (state == ConnectionState.NOT_STARTED) {
            ApptimizeLog.debugTracked(logTag, messages[7]);
            return;
        }
        state = ConnectionState.CONNECTING;
        socket.open();
    }

    final void onOpened() {
        synchronized (this) {
            if (state == ConnectionState.NOT_STARTED) {
                socket.close();
                return;
            } else if (state == ConnectionState.DISCONNECTING) {
                return;
            } else if (state != ConnectionState.CONNECTING) {
                ApptimizeLog.warningTracked(logTag, messages[6] + state);
            }
            // Clearing the flag lets the next connecting failure be logged again.
            reconnectPending = false;
            state = ConnectionState.CONNECTED;
            ConnectionTracker.markConnected();
        }

        // The listener runs without holding this client's monitor.
        ApptimizeLog.debugForcedTracked(logTag, messages[5]);
        listener.onConnected();
    }

    void onTextMessage(String message) {
        synchronized (this) {
            if (state != ConnectionState.CONNECTED) {
                // messages are ignored until the connection is established
                ApptimizeLog.debugTracked(logTag, messages[11] + message);
                return;
            }
        }

        try {
            // Malformed JSON is logged and the message is dropped without reaching the listener.
            JSONObject incoming = new JSONObject(message);
            ConnectionTracker.record("", incoming);
            listener.onMessage(incoming);
        } catch (JSONException e) {
            ApptimizeLog.errorTrackedWithThrowable(logTag, messages[10], e);
        }

    }

    void onBinaryMessage(byte[] bytes) {
        synchronized (this) {
            if (state != ConnectionState.CONNECTED) {
                // messages are ignored until the connection is established
                ApptimizeLog.debugTracked(logTag, messages[2]);
                return;
            }
        }

        try {
            // An IOException here means the payload was not valid gzip. It is logged without the
            // throwable, unlike JSON errors.
            String s = CryptoUtil.gunzipToString(bytes);
            JSONObject incoming = new JSONObject(s);
            ConnectionTracker.record("", incoming);
            listener.onMessage(incoming);
        } catch (IOException e) {
            ApptimizeLog.errorTracked(logTag, messages[4]);
        } catch (JSONException e) {
            ApptimizeLog.errorTrackedWithThrowable(logTag, messages[3], e);
        }
    }

    final void scheduleReconnect(String reason) {
        try {
            // The finally block makes listener.onDisconnected run on every path, including the
            // early return after forceClose.
            synchronized (this) {
                if (state == ConnectionState.NOT_STARTED) {
                    stopConnecting();
                    return;
                }

                // This runs before the state changes so that markReconnectPending sees the state
                // the connection was in, such as CONNECTING or CONNECTED.
                markReconnectPending();

                state = ConnectionState.RECONNECT_SCHEDULED;

                if (reconnectTimer != null) {
                    // replace a reconnect that is still scheduled
                    reconnectTimer.cancel();
                }

                // Each attempt gets a new timer from the threading factory, and its task runs
                // after 3000 ms.
                reconnectTimer = timerFactory.createTimer();
                reconnectTimer.schedule(new PendingRequestHolder(this), 3000L);
            }
        } finally {
            listener.onDisconnected();
        }

    }

    private synchronized void markReconnectPending() {
        // DISCONNECTING and NOT_STARTED are deliberate closes, so no warning is logged for them.
        if (state == ConnectionState.DISCONNECTING || state == ConnectionState.NOT_STARTED) {
            return;
        }

        // Example: a second failure while still CONNECTING with the flag already set returns here.
        // A disconnect from CONNECTED logs each time, because the flag is checked only for
        // CONNECTING.
        if (reconnectPending && state == ConnectionState.CONNECTING) {
            return;
        }
        reconnectPending = true;

        String prefix = messages[14];
        if (state == ConnectionState.CONNECTING) {
            prefix = messages[16];
        }
        ApptimizeLog.warningForcedTracked(logTag, prefix + messages[15]);
    }

    /**
     * Only logs and sets the flag; it neither closes the socket nor schedules a reconnect itself.
     */
    synchronized void onError(Exception e) {
        if (state == ConnectionState.DISCONNECTING || state == ConnectionState.NOT_STARTED) {
            ApptimizeLog.debugTrackedWithThrowable(logTag, messages[19], e);
            return;
        }

        // During CONNECTING only the first error is logged, at warning level. Errors in CONNECTED,
        // STARTING or RECONNECT_SCHEDULED are logged as errors with the throwable.
        if (state == ConnectionState.CONNECTING) {
            if (reconnectPending) {
                return;
            }
            reconnectPending = true;
            ApptimizeLog.warningForcedTracked(logTag, messages[18]);
            return;
        }

        ApptimizeLog.errorForcedTrackedWithThrowable(logTag, messages[17], e);
    }

    /**
     * Decoded once during class initialisation, and the rest of the class reads them by fixed
     * index.
     */
    private static final String[] messages = decode(new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
    });

    // each character is XORed with a key that repeats every five characters
    private static String[] decode(String[] encoded) {
        // Same scheme as ReflectiveProxy.decode but with a different key sequence. For example,
        // character index 6 uses case 6%5=1, which is key 66.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 121;
                        break;
                    case 1:
                        key = 66;
                        break;
                    case 2:
                        key = 98;
                        break;
                    case 3:
                        key = 24;
                        break;
                    default:
                        key = 43;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }
}
