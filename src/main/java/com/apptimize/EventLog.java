/*
 * Routes each kind of event to ApptimizeLog under one tag: the type first, then any params or data
 * as a second entry. Everything logs at debug level except ConfigEvent data, which goes out as a
 * warning.
 */
package com.apptimize;

import java.util.Map;

/** The SDK's own diagnostic events: logs each as it happens. */
class EventLog {
    private static final String TAG = EventLog.class.getSimpleName();

    private void add(EventType type) {
        ApptimizeLog.debug(TAG, String.valueOf(type));
    }

    void trackEvent(EventType type) {
        add(type);
    }

    void trackEvent(EventType type, Map<String, ?> params) {
        add(type);
        ApptimizeLog.debug(TAG, String.valueOf(params));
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
        // Uses the caller's tag, not this class's, and appends the trace directly after the
        // message with no separator.
        ApptimizeLog.error(tag, message + stackTrace);
    }
}
