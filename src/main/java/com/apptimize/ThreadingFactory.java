/*
 * Centralizes creation of timers, task wrappers and the current time. Delayed and plain tasks are
 * bound to ThreadPools.defaultPool, debounced tasks to ThreadPools.scheduled, and submitTask hands
 * a task to whatever executor is passed in.
 */
package com.apptimize;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

public class ThreadingFactory {
    public Timer createTimer() {
        return new Timer();
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public DelayedTask createDelayedTask(BaseTask task, Long delay) {
        return new DelayedTask(ThreadPools.defaultPool, task, delay);
    }

    public TaskWrapper createTask(BaseTask task) {
        return new TaskWrapper(ThreadPools.defaultPool, task);
    }

    public void submitTask(ExecutorService executor, BaseTask task) {
        // The Future from submit is dropped, so an exception thrown by the task is held in that
        // Future and not reported here.
        executor.submit(task);
    }

    public DebouncedTask createDebouncedTask(BaseTask task) {
        return new DebouncedTask(ThreadPools.scheduled, task);
    }
}
