package com.apptimize;

/**
 * Debug trace of the view-change machinery: what was posted and registered, in debug builds only.
 */
class ViewChangeTrace {
    private static final String TAG = ViewChangeTrace.class.getSimpleName();

    private ViewChangeTrace() {
    }

    static void post(String message, Object subject) {
        if (DebugConfig.debug) {
            ApptimizeLog.verbose(TAG, message + subject);
        }
    }

    static void register(String message, Object subject) {
        if (DebugConfig.debug) {
            ApptimizeLog.verbose(TAG, message + subject);
        }
    }
}
