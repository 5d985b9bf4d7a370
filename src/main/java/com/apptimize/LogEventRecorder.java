/*
 * Formats each entry as level/tag: message, with the stack trace on the following lines, and adds
 * it to a static queue built with capacity 100.
 */
package com.apptimize;

/**
 * Keeps the most recent SDK log lines (level, tag, message and stack trace) as diagnostic entries.
 */
class LogEventRecorder {
    static final BoundedQueue<String> entries = new BoundedQueue<String>(100);

    static void record(String level, String tag, String message, Throwable t) {
        // For level W, tag Net and message timeout, this gives W/Net: timeout.
        StringBuilder entry = new StringBuilder().append(level).append('/').append(tag).append(": ").append(message);
        if (t != null) {
            entry.append('\n').append(ApptimizeLog.stackTraceToString(t));
        }
        entries.add(entry.toString());
    }
}
