/*
 * Helpers for the stall watchdog. takeSnapshot runs a snapshot and turns any failure into a
 * UrlParts holding the error's stack text. snapshotThreads captures the app's main thread and the
 * SDK thread named after ServiceBase as two text stack dumps. eventLog is an atomic holder, so its
 * log can be swapped while the watchdog reads it.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Owner of the watchdog {@link PollingThread}: where it reports stalls and how it reads the stalled threads. */
class ApptimizeCore {
    static final String logTag = ApptimizeCore.class.getSimpleName();
    /** Sink of the watchdog's stall events; set when the SDK instance starts. */
    static final AtomicReference<EventLog> eventLog = new AtomicReference<EventLog>(new EventLog());

    /** Runs the snapshot; a failing snapshot is described by its error. */
    static UrlParts takeSnapshot(Callable<UrlParts> snapshot) {
        try {
            return snapshot.call();
        } catch (Exception e) {
            // The error text goes in the first part and the second part is empty, the slot the SDK
            // thread's stack fills in snapshotThreads.
            return new UrlParts(ApptimizeLog.stackTraceToString(e), "");
        }
    }

    /** The stack of the app's main thread and of the SDK's serial thread, as text. */
    static UrlParts snapshotThreads() {
        Thread main = Looper.getMainLooper() != null ? Looper.getMainLooper().getThread() : null;
        Thread sdk = null;
        // Matches by thread name: if several threads share that name, the last one iterated wins,
        // and if none matches, sdk stays null.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (ServiceBase.class.getSimpleName().equals(thread.getName())) {
                sdk = thread;
            }
        }
        return new UrlParts(describe(main), describe(sdk));
    }

    private static String describe(Thread thread) {
        // A missing thread becomes an empty string rather than null.
        if (thread == null) {
            return "";
        }
        // The thread's name comes first, then one stack frame per line.
        StringBuilder text = new StringBuilder(thread.getName());
        for (StackTraceElement element : thread.getStackTrace()) {
            text.append('\n').append(element);
        }
        return text.toString();
    }
}
