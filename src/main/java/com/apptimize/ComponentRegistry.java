/*
 * Logs the kind of deferred work, then runs the task once on the shared scheduled pool after
 * DEFER_MS.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

/** Runs the SDK's deferred work, of one kind at a time, after a short delay on the scheduled pool. */
class ComponentRegistry {
    /**
     * A fixed delay of 100 ms; each call schedules its own run, so two calls give two runs.
     */
    static final long DEFER_MS = 100L;

    void schedule(EventType kind, BaseTask task) {
        ApptimizeLog.debug(Apptimize.logTag, String.valueOf(kind));
        ThreadPools.scheduled.schedule(task, DEFER_MS, TimeUnit.MILLISECONDS);
    }
}
