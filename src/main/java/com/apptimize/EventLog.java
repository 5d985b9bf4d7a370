package com.apptimize;

import java.util.EnumMap;
import java.util.Map;

/** The SDK's own diagnostic events: counts each kind as it happens and logs it. */
class EventLog {
    private static final String TAG = EventLog.class.getSimpleName();
    private final Map<EventType, Integer> counts = new EnumMap<EventType, Integer>(EventType.class);

    synchronized void add(EventType type) {
        Integer count = this.counts.get(type);
        this.counts.put(type, count == null ? 1 : count + 1);
        ApptimizeLog.debug(TAG, String.valueOf(type));
    }

    void track(EventType type) {
        add(type);
    }

    void trackEvent(EventType type) {
        add(type);
    }

    void trackEvent(EventType type, Map<String, ?> params) {
        add(type);
        ApptimizeLog.debug(TAG, String.valueOf(params));
    }

    void record(EventType type) {
        add(type);
    }

    void report(EventType type) {
        add(type);
    }

    void dispatch(EventType type, CertificateEventData data) {
        add(type);
        ApptimizeLog.debug(TAG, String.valueOf(data));
    }

    void dispatch(EventType type, ConfigEvent data) {
        add(type);
        ApptimizeLog.warning(TAG, String.valueOf(data));
    }

    /** An error inside the SDK: logged with its stack trace. */
    void reportError(String tag, String message, String stackTrace) {
        ApptimizeLog.error(tag, message + stackTrace);
    }

    synchronized int count(EventType type) {
        Integer count = this.counts.get(type);
        return count == null ? 0 : count;
    }
}
