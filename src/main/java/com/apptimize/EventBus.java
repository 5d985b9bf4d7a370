/*
 * Both methods log the message joined with the subject's string form at verbose level, but only
 * while DebugConfig.debug is set; otherwise they do nothing.
 */
package com.apptimize;

/**
 * Debug trace of the view-change machinery: what was posted and registered, in debug builds only.
 */
class EventBus {
    private static final String TAG = EventBus.class.getSimpleName();

    private EventBus() {
    }

    static void post(String message, Object subject) {
        if (DebugConfig.debug) {
            // The string is concatenated only inside the check, so nothing is built while
            // debugging is off.
            ApptimizeLog.verbose(TAG, message + subject);
        }
    }

    static void register(String message, Object subject) {
        if (DebugConfig.debug) {
            ApptimizeLog.verbose(TAG, message + subject);
        }
    }
}
