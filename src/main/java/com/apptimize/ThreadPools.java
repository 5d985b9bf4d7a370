/*
 * Creates the SDK's three executors once, when the class is first used: a pool from
 * ThreadPoolProvider, a single-thread executor that runs tasks in the order they are submitted,
 * and a one-thread scheduler.
 */
package com.apptimize;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's shared threads: a pool for background work, a serial executor and a scheduler.
 * Idle threads end after a minute.
 */
class ThreadPools {
    static final ThreadPoolExecutor defaultPool = new ThreadPoolProvider().get();
    static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    static final ScheduledThreadPoolExecutor scheduled = new ScheduledThreadPoolExecutor(1);

    static {
        // With core threads allowed to time out after 60 seconds, these two executors keep no
        // thread while idle and start a new one for the next task; defaultPool is not changed
        // here.
        ThreadPoolUtils.setCoreThreadTimeout(executor, true);
        scheduled.setKeepAliveTime(60, TimeUnit.SECONDS);
        ThreadPoolUtils.setCoreThreadTimeout(scheduled, true);
    }
}
