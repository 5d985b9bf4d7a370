/*
 * Runs SDK tasks one at a time on a single daemon thread made on first use. get builds the
 * instance and its thread, then waits on a latch until ServiceThreadTask has recorded the thread
 * id. execute only queues a task. runSync queues it wrapped in a LatchedTask and blocks until it
 * ends, and runWithInstance uses runSync to hand the current core to a callback.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The SDK's serial thread: the facade's calls run on it one at a time, so that the SDK's state is only touched there.
 */
final class ServiceBase {
    private static final String TAG = ServiceBase.class.getSimpleName();
    private static ServiceBase instance = null;
    /** The running SDK, set once setup has built it. */
    static volatile SdkCore core = null;

    private final LinkedBlockingQueue<BaseTask> queue = new LinkedBlockingQueue<BaseTask>();
    volatile long threadId = -1L;
    volatile boolean started = false;

    private ServiceBase() {
    }

    /**
     * Synchronized, so first callers racing each other create only one service and one thread.
     */
    private static synchronized ServiceBase get() {
        if (instance == null) {
            instance = new ServiceBase();
            CountDownLatch threadConditionLatch = new CountDownLatch(1);
            Thread thread = new Thread(new ServiceThreadTask(instance, threadConditionLatch), TAG);
            // A daemon thread, so it does not keep the process alive.
            thread.setDaemon(true);
            thread.start();
            try {
                // The wait makes sure threadId is set before any caller compares it in
                // isOnServiceThread; an interrupt ends the wait early and the interrupt flag is
                // set again.
                threadConditionLatch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return instance;
    }

    /** The thread's loop: runs each task in turn; a task that throws is logged and the loop goes on. */
    void loop() {
        while (true) {
            BaseTask task;
            try {
                task = this.queue.take();
            } catch (InterruptedException e) {
                // An interrupt ends the loop and the thread; tasks still in the queue are not run.
                return;
            }
            InvocationProxy.runSafely(TAG, task);
        }
    }

    static boolean isOnServiceThread() {
        ServiceBase service = get();
        return Thread.currentThread().getId() == service.threadId;
    }

    /** Runs the task on the SDK's thread later. */
    static void execute(BaseTask task) {
        get().queue.add(task);
    }

    /** Runs the task on the SDK's thread and returns when it is done. */
    static void runSync(final BaseTask task) {
        // Runs inline on the service thread itself, because waiting there on a latch that only
        // this same thread could release would block forever.
        if (isOnServiceThread()) {
            InvocationProxy.runSafely(TAG, task);
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        execute(new LatchedTask(task, done));
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupt stops the wait before the task ends; the task stays queued and may
            // still run afterwards.
            Thread.currentThread().interrupt();
        }
    }

    /** Hands the running SDK to the callback on the SDK's thread, or an error when setup has not built it. */
    static void runWithInstance(final Callback<SdkCore> callback) {
        runSync(new InstanceTask(callback));
    }

    static final class LatchedTask extends BaseTask {
        final BaseTask task;
        final CountDownLatch done;

        LatchedTask(BaseTask task, CountDownLatch done) {
            this.task = task;
            this.done = done;
        }

        @Override
        public void run() {
            try {
                InvocationProxy.runSafely(TAG, this.task);
            } finally {
                // countDown sits in finally, so the waiter is released even when runSafely throws.
                this.done.countDown();
            }
        }
    }

    static final class InstanceTask extends BaseTask {
        final Callback<SdkCore> callback;

        InstanceTask(Callback<SdkCore> callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            SdkCore sdk = core;
            if (sdk == null) {
                // The error's message is only the tag.
                this.callback.onError(new ApptimizeException(TAG));
            } else {
                this.callback.onComplete(sdk);
            }
        }
    }
}
