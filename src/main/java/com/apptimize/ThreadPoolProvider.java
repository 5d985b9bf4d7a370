/*
 * Creates a fixed-size pool with one thread more than the available processors and an unbounded
 * queue; 4 cores, for example, give 5 core and 5 maximum threads.
 */
package com.apptimize;

import android.os.Build;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ThreadPoolProvider extends ValueProvider<ThreadPoolExecutor> {

    @Override
    public ThreadPoolExecutor get() {
        int cores = Runtime.getRuntime().availableProcessors();
        ThreadPoolExecutor ex = new ThreadPoolExecutor(cores + 1, cores + 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // On versions newer than Froyo, ThreadPoolUtils is asked to let core threads time out,
        // which pairs with the 60-second keep-alive above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            ThreadPoolUtils.setCoreThreadTimeout(ex, true);
        }
        return ex;
    }
}
