/*
 * Reports whether LogEventRecorder's shared entries list currently holds anything.
 */
package com.apptimize;

class DeviceQuirks {

    /** True while recorded log entries are queued; their stack traces are then kept short. */
    static boolean hasQueuedItems() {
        return !LogEventRecorder.entries.isEmpty();
    }
}
