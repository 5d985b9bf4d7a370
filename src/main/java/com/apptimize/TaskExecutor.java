/*
 * Posts each BaseTask to the executor wrapped in a RunnablePostTask that carries a reference back
 * to this executor; order and threads are those of the executor passed in.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;

/**
 * Runs SDK tasks one after another on its executor; a failing task is logged and does not stop the others.
 */
class TaskExecutor {
    static final String TAG = TaskExecutor.class.getSimpleName();

    private final ExecutorService executor;

    TaskExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    void post(BaseTask task) {
        this.executor.submit(new RunnablePostTask(this, task));
    }
}
