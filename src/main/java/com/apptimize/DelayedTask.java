/*
 * Runs a BaseTask on a chosen pool after a delay in milliseconds. submit schedules this wrapper on
 * the shared scheduled pool, and once the delay passes, run hands the task to the target pool.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A task that, once submitted, runs on its pool after its delay.
 */
class DelayedTask implements Runnable {
    private final ExecutorService pool;
    private final BaseTask task;
    private final Long delay;

    DelayedTask(ExecutorService pool, BaseTask task, Long delay) {
        this.pool = pool;
        this.task = task;
        this.delay = delay;
    }

    void submit() {
        // The scheduler thread only forwards the task, so the work itself happens on pool. A null
        // delay throws NullPointerException when it is unboxed here.
        ThreadPools.scheduled.schedule(this, this.delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public void run() {
        this.pool.submit(this.task);
    }
}
