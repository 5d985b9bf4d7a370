/*
 * Pairs a task with its pool so it can be queued later without the caller holding the pool; each
 * submit queues the same task again.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;

/**
 * A task bound to the pool it runs on.
 */
class TaskWrapper {
    private final ExecutorService pool;
    private final BaseTask task;

    TaskWrapper(ExecutorService pool, BaseTask task) {
        this.pool = pool;
        this.task = task;
    }

    void submit() {
        this.pool.submit(this.task);
    }
}
