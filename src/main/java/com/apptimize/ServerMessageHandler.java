/*
 * Routes JSON messages that arrive over a WebSocket connection to the experiment session, the
 * config fetcher and an optional event listener, and builds outgoing JSON messages that go back
 * through the same connection. Three synchronized flags (closed, disabled and suspended) control
 * the connection: connectIfAllowed and flush call transport.connect only when all three are false,
 * and suspending, disabling or closing force-closes the transport. Events passed to sendOrQueue
 * wait in a bounded queue of ten until one handled message type sets started, at which point the
 * queue is drained and sent. Message keys and texts come from a static table that is decoded once
 * at class load and indexed by position.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerMessageHandler {

    /**
     * Shared by every instance. Several methods copy it into a local once at the start, so
     * changing it during a call does not affect that call.
     */
    public static boolean debugEnabled;
    final String appKey;
    final String userKey;
    final String endpoint;
    /**
     * Built in the constructor with a TransportListener wrapping this handler, so socket callbacks
     * come back to this instance.
     */
    final WebSocketClient transport;
    private final ExperimentManager session;
    private final ConfigFetcher configStore;

    /**
     * Every key and text in this class is a fixed index into this table, so reordering its entries
     * changes what each message contains.
     */
    private static final String[] strings;

    static final String logTag = ServerMessageHandler.class.getSimpleName();

    ApptimizeInstance instance;
    ServerEventListener eventListener;

    /**
     * Holds events from sendOrQueue until started becomes true; flushPendingEvents empties it.
     */
    private final BoundedQueue<JSONObject> pendingEvents = new BoundedQueue<JSONObject>(10);
    private boolean started = false;
    /**
     * Starts true, and only setSuspended changes it, so no connection is opened until
     * setSuspended(false) is called.
     */
    private boolean suspended = true;
    private boolean disabled;
    /**
     * Set by close and never cleared here, so after close neither flush nor connectIfAllowed
     * connects again.
     */
    private boolean closed = false;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Decoded once per class load; later lookups only read the array.
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // Reverses the XOR encoding of the message texts, cycling through five mask values
    private static String decode(String encoded) {
        // The mask depends only on the position modulo 5. For example, index 7 gives 7 % 5 = 2 and
        // mask 28. XOR with the same mask twice restores a char, so the same routine would also
        // encode.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 12;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 70;
                    break;
                default:
                    mask = 68;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning makes equal decoded texts share one instance.
        return new String(chars).intern();
    }

    public ServerMessageHandler(final String appKey, final String userKey,
                                final String endpoint,
                                String websocketUrl,
                                WebSocketFactory sslContext,
                                final ExperimentManager session,
                                final ConfigFetcher configStore,
                                ApptimizeInstance instance,
                                boolean disabled) {
        boolean debug = debugEnabled;
        this.appKey = appKey;
        this.userKey = userKey;
        this.endpoint = endpoint;


        this.transport = new WebSocketClient(websocketUrl,
                sslContext,
                new TransportListener(this), instance);
        this.session = session;
        this.configStore = configStore;
        this.instance = instance;
        this.disabled = disabled;

        // Session notifications reach this handler through a SessionListener that wraps it.
        session.addObserver(new SessionListener(this));
        if (debug) {
            DebugCounter.count++;
        }
    }

    /**
     * Synchronized together with isStarted, so sendOrQueue on another thread sees the flag that
     * handleServerMessage sets.
     */
    synchronized void setStarted(boolean started) {
        this.started = started;
    }
    private synchronized boolean isStarted() {
        return started;
    }

    public void bindTo(AppForegroundTracker observer) {
        observer.addListener(new AppStateWatcher(this));
    }

    public void setEventListener(ServerEventListener observer) {
        this.eventListener = observer;
    }

    /**
     * Suspending force-closes the socket. Resuming goes through connectIfAllowed, which still
     * refuses while closed or disabled.
     */
    synchronized void setSuspended(boolean suspended) {
        this.suspended = suspended;
        if (suspended) {
            resetTransport();
            if (!debugEnabled) {
                return;
            }
        }
        connectIfAllowed();
    }

    /**
     * A call with the current value returns early, so a repeated disable does not force-close
     * again. Enabling connects only if the handler is also not suspended or closed.
     */
    public synchronized void setDisabled(boolean disabled) {
        if (this.disabled == disabled) {
            return;
        }
        this.disabled = disabled;
        if (disabled) {
            resetTransport();
            if (!debugEnabled) {
                return;
            }
        }
        connectIfAllowed();
    }

    /**
     * Applies the same closed, disabled and suspended checks as connectIfAllowed, but callers
     * outside the class can use it.
     */
    public synchronized void flush() {
        if (closed || disabled) {
            return;
        }
        if (suspended) return;
        transport.connect();
    }

    public synchronized void close() {
        closed = true;
        resetTransport();
    }

    /**
     * Not synchronized itself; it is only called from synchronized methods (setSuspended,
     * setDisabled, close).
     */
    private void resetTransport() {
        transport.forceClose();
    }
    private synchronized void connectIfAllowed() {
        if (closed || disabled) {
            return;
        }
        if (suspended) return;
        transport.connect();
    }

    /**
     * Reads the string under the key at table entry 9 and compares it against table entries in a
     * fixed order. Each matched branch returns unless debugEnabled is set, and the entry 18 branch
     * always returns. A type that matches nothing reaches the final warning and disconnect.
     */
    public void handleServerMessage(JSONObject data, ApptimizeInstance instance) {
        boolean debug = debugEnabled;
        String type = data.optString(strings[9]);
        if (type == null) {
            ApptimizeLog.error(logTag, strings[36]);
            transport.disconnect();
            if (!debug) {
                return;
            }
        }

        // Like the entry 34 branch, this flushes the session's pending work. It also calls
        // onRefresh, but only when a listener is set.
        if (type.equals(strings[15])) {
            session.flushPending();
            if (eventListener == null) {
                return;
            }
            eventListener.onRefresh();
            if (!debug) {
                return;
            }
        }
        if (type.equals(strings[31])) {
            logMessage(data);
            if (!debug) {
                return;
            }
        }
        if (type.equals(strings[21])) {
            rejectCommand(data);
            if (!debug) {
                return;
            }
        }
        if (type.equals(strings[34])) {
            refreshSession();
            if (!debug) {
                return;
            }
        }
        if (type.equals(strings[18])) {
            return;
        }
        if (type.equals(strings[13])) {
            configStore.fetchConfig();
            if (!debug) {
                return;
            }
        }
        // Each listener-backed branch logs a tracked warning instead of calling the listener when
        // none is set.
        if (type.equals(strings[28])) {
            if (eventListener == null) {
                ApptimizeLog.warningTracked(logTag, strings[12]);
                if (!debug) {
                    return;
                }
            }

            eventListener.onCodeBlockDefined(data);
            if (!debug) {
                return;
            }
        }
        if (type.equals(strings[6])) {
            if (eventListener == null) {
                ApptimizeLog.warningTracked(logTag, strings[32]);
                if (!debug) {
                    return;
                }
            }

            eventListener.onValues(data);
            if (!debug) {
                return;
            }
        }
        if (type.equals(strings[7])) {
            if (eventListener == null) {
                ApptimizeLog.warningTracked(logTag, strings[22]);
                if (!debug) {
                    return;
                }
            }

            eventListener.onCount(data);
            if (!debug) {
                return;
            }
        }
        if (type.equals(strings[11])) {
            if (eventListener == null) {
                ApptimizeLog.warningTracked(logTag, strings[17]);
                if (!debug) {
                    return;
                }
            }

            eventListener.onFinish(data);
            if (!debug) {
                return;
            }
        }
        if (type.equals(strings[20])) {
            if (eventListener == null) {
                ApptimizeLog.warningTracked(logTag, strings[24]);
                if (!debug) {
                    return;
                }
            }

            // The listener gets onCodeBlockEnd and then onRefresh, in that order.
            eventListener.onCodeBlockEnd(data);
            eventListener.onRefresh();
            if (!debug) {
                return;
            }
        }
        // Setting started before draining the queue sends later sendOrQueue calls straight to
        // sendMessage rather than into the queue.
        if (type.equals(strings[4])) {
            setStarted(true);
            ConnectionTracker.markSessionStarted();
            flushPendingEvents();
            if (!debug) {
                return;
            }
        }
        if (type.equals(strings[5])) {
            if (eventListener == null) {
                ApptimizeLog.warningTracked(logTag, strings[26]);
                if (!debug) {
                    return;
                }
            }

            eventListener.onStart(data);
            if (!debug) {
                return;
            }
        }
        if (type.equals(strings[25])) {
            try {
                // The test comes from the nested object under the table entry 33 key. It is
                // applied to the session first, then its variants are sent with a freshly built
                // request context.
                TestSource test = TestSource.fromJson(data.getJSONObject(strings[33]), instance);
                session.applySource(test);
                sendEventBatch(test.getVariants(), session.buildRequestContext());
                return;
            } catch (InvalidConfigException e) {
                ApptimizeLog.errorTrackedWithThrowable(logTag, strings[27], e);
                return;
            } catch (JSONException e) {
                ApptimizeLog.errorTrackedWithThrowable(logTag, strings[8], e);
                if (!debug) {
                    return;
                }
            }
        }
        if (type.equals(strings[10])) {
            sendVariableNames();
            if (!debug) {
                return;
            }
        }
        if (type.equals(strings[37])) {
            // optInt returns 0 for a missing field, so only an explicit 8 takes this path. That
            // path closes the handler for good and adds the transport URL to the error when the
            // URL differs from table entry 29.
            if (data.optInt(strings[30]) == 8) {
                close();
                String msg = "";
                if (!strings[29].equals(transport.getUrl())) {
                    msg = strings[35] + transport.getUrl();
                }
                ApptimizeLog.errorTracked(logTag, strings[19] + msg + strings[16]);
                if (!debug) {
                    return;
                }
            }
            // Any other value logs the whole message and disconnects without setting closed, so
            // connectIfAllowed can still connect later.
            ApptimizeLog.warningForcedTracked(logTag, strings[23] + data);
            transport.disconnect();
            if (!debug) {
                return;
            }
        }
        ApptimizeLog.warningForcedTracked(logTag, strings[14] + data);
        transport.disconnect();
    }

    /** Resends the variants of the current config, with their conditions resolved on the changed attributes. */
    public void onAttributesChanged() {
        // Nothing is sent when there is no current state or its payload is not a TestSource.
        ConfigState state = session.getCurrentState();
        if (state != null && state.getPayload() instanceof TestSource) {
            sendEventBatch(((TestSource) state.getPayload()).getVariants(), session.buildRequestContext());
        }
    }

    public boolean isConnected() {
        return transport.isConnected();
    }

    public void sendMessage(JSONObject message) {
        // Wraps the message in an envelope: entry 38 maps to the fixed value at entry 40, and the
        // message goes under entry 41. It is sent at once whether or not started is set.
        JSONObject data = new JSONObject();
        try {
            data.put(strings[38], strings[40]);
            data.put(strings[41], message);
            transport.send(data);
        } catch (JSONException e) {
            ApptimizeLog.warningTrackedWithThrowable(logTag, strings[39], e);
        }
    }

    /**
     * Before started, the message is queued and not sent.
     */
    public void sendOrQueue(JSONObject message) {
        if (isStarted()) {
            sendMessage(message);
            if (!debugEnabled) {
                return;
            }
        }
        pendingEvents.add(message);
    }

    private void flushPendingEvents() {
        boolean debug = debugEnabled;
        // Sends everything drained from the queue, stopping after the first event when
        // debugEnabled is set.
        for (JSONObject event : pendingEvents.drain()) {
            sendMessage(event);
            if (debug) {
                break;
            }
        }
    }

    public void logMessage(JSONObject params) {
        try {
            // A missing text field logs a tracked warning and does not throw to the caller.
            String message = params.getString(strings[56]);
            ApptimizeLog.infoForcedTracked(logTag, strings[55] + message);
        } catch (JSONException e) {
            ApptimizeLog.warningTrackedWithThrowable(logTag, strings[54], e);
        }
    }

    private void rejectCommand(JSONObject command) {
        // Always throws, and nothing here catches it, so the exception propagates out of
        // handleServerMessage.
        throw new UnsupportedOperationException(strings[53]);
    }


    private void refreshSession() {
        session.flushPending();
    }

    /**
     * Sent immediately through sendMessage, unlike status and timestamp events, which wait in the
     * queue until started. The property map becomes a nested JSON object.
     */
    public void sendExperimentEvent(String type, EventType eventType, Map<String, Object> propertyMap) {
        try {
            JSONObject message = new JSONObject();
            message.put(strings[44], strings[46]);
            message.put(strings[43], type);
            message.put(strings[42], eventType.getKey());
            message.put(strings[47], new JSONObject(propertyMap));
            this.sendMessage(message);
        } catch (JSONException e) {
            ApptimizeLog.error(logTag, strings[45]);
        }
    }

    public void sendStatusEvent(String status) {
        try {
            JSONObject event = new JSONObject();
            event.put(strings[0], strings[3]);
            event.put(strings[1], status);
            // Queued until started, then sent by flushPendingEvents.
            sendOrQueue(event);
        } catch (JSONException e) {
            ApptimizeLog.error(logTag, strings[2]);
        }
    }

    public void sendTimestampEvent(long timestamp) {
        try {
            JSONObject event = new JSONObject();
            event.put(strings[51], strings[50]);
            event.put(strings[49], timestamp);
            sendOrQueue(event);
            // The trace line is written whether the event was sent or queued.
            TraceLog.write(strings[48]);
        } catch (JSONException e) {
            ApptimizeLog.error(logTag, strings[52]);
        }
    }

    public void sendEventBatch(List<Variant> eventList, TargetingContext targetingContext) {
        boolean debug = debugEnabled;
        try {

            JSONObject connectMessage = new JSONObject();
            connectMessage.put(strings[63], strings[61]);
            JSONArray events = new JSONArray();

            // Variants with a null id are skipped unless debugEnabled is set. For example, ids 5,
            // null and 9 give an array of two payloads.
            for (Variant event : eventList) {
                Long id = event.getId();
                if (id == null && !debug) {
                    continue;
                }
                // Each payload carries the variant, its id and the shared targeting context.
                events.put(new VariantPayload(this, id, event, targetingContext));
                if (debug) {
                    break;
                }
            }
            connectMessage.put(strings[64], events);

            sendMessage(connectMessage);
        } catch (JSONException e) {
            ApptimizeLog.error(logTag, strings[62]);
        }
    }

    public void sendVariableNames() {
        boolean debug = debugEnabled;
        try {
            JSONObject data = new JSONObject();
            data.put(strings[59], strings[58]);
            JSONArray variables = new JSONArray();
            // The names are the keys of VariableRegistry.getAll(). They are sent directly through
            // the transport, without the sendMessage envelope and without queueing.
            Set<String> names = VariableRegistry.getAll().keySet();
            for (String name : names) {
                variables.put(name);
                if (debug) {
                    break;
                }
            }
            data.put(strings[57], variables);
            transport.send(data);
        } catch (JSONException e) {
            ApptimizeLog.error(logTag, strings[60]);
        }
    }

    public void sendVariables() {
        boolean debug = debugEnabled;
        try {
            JSONObject msg = new JSONObject();
            msg.put(strings[68], strings[67]);
            JSONArray list = new JSONArray();
            Map<?, ?> vars = VariableRegistry.getAll();
            for (Object value : vars.values()) {
                // Each registry value is cast to a list of ApptimizeVar, and each variable yields
                // one payload with the name and value read through VariableAccessor.
                for (ApptimizeVar modelObject : (List<ApptimizeVar>) value) {
                    String name = VariableAccessor.getName(modelObject);
                    Object obj = VariableAccessor.getValue(modelObject);
                    list.put(new VariableValuePayload(this, modelObject, name, obj));
                    if (debug) {
                        break;
                    }
                }
                if (debug) {
                    break;
                }
            }
            msg.put(strings[66], list);

            // Like sendVariableNames, this bypasses the envelope and the pending queue.
            transport.send(msg);
        } catch (JSONException e) {
            ApptimizeLog.error(logTag, strings[65]);
        }
    }
}
