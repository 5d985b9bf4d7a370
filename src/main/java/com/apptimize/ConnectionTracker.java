/*
 * Two static flags guarded by the class lock. record takes a snapshot of both under the lock and
 * logs outside it.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Keeps the state of the live dashboard connection (socket open, session started)
 * and logs each message that passes through it.
 */
final class ConnectionTracker {

    private static final String logTag = ConnectionTracker.class.getSimpleName();

    private static boolean connected;
    private static boolean sessionStarted;

    private ConnectionTracker() {
    }

    static synchronized void markConnected() {
        connected = true;
        // A new socket starts without a session, so a flag left over from the previous connection
        // is cleared.
        sessionStarted = false;
    }

    static synchronized void markDisconnected() {
        connected = false;
        sessionStarted = false;
    }

    // the server has started the session on the open connection
    static synchronized void markSessionStarted() {
        // Copies connected, so a session cannot be marked on a closed socket; it stays false until
        // markConnected has run.
        sessionStarted = connected;
    }

    static void record(String direction, JSONObject message) {
        boolean open;
        boolean started;
        synchronized (ConnectionTracker.class) {
            open = connected;
            started = sessionStarted;
        }
        // The tag shows the state: open and started gives "[started]", open only gives "[open]",
        // and closed gives "[closed]".
        ApptimizeLog.verbose(logTag, direction + (open ? (started ? " [started] " : " [open] ") : " [closed] ") + message);
    }
}
