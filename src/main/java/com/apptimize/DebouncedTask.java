package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DebouncedTask {
    final Object lock = new Object();
    private final ScheduledExecutorService executor;
    final BaseTask callback;
    private boolean cancelled;
    private ScheduledFuture<?> pending;
    boolean running;

    DebouncedTask(ScheduledExecutorService executor, BaseTask callback) {
        this.executor = executor;
        this.callback = callback;
    }

    public void trigger() {
        reschedule(0);
    }

    /**
     * Reschedules the task to be triggered after the given delay. If the task is already
     * scheduled, the request will either result in no-op if the pending task is scheduled to
     * be triggered sooner and has not started running, or cancel the pending task and
     * reschedule it for the new time.
     *
     * @param delay in milliseconds
     */
    public void reschedule(long delay) {
        synchronized (lock) {
            if (cancelled) {
                return;
            } else if (pending != null) {
                if (pending.getDelay(TimeUnit.MILLISECONDS) <= delay) {
                    // Pending for sooner or the same time. Don't reschedule unless it's already running.
                    if (!running) {
                        return;
                    }
                } else {
                    // Pending for later. Cancel the pending.
                    pending.cancel(false);
                }
            }
            startTask(delay);
        }
    }

    public void rescheduleIfLater(long delay) {
        synchronized (lock) {
            if (cancelled) {
                return;
            } else if (pending != null) {
                if (pending.getDelay(TimeUnit.MILLISECONDS) < delay) {
                    // Pending for sooner. Cancel it and schedule for the given delay.
                    pending.cancel(false);
                } else if (!running) {
                    return;
                }
            }
            startTask(delay);
        }
    }

    public void cancel() {
        synchronized (lock) {
            cancelled = true;
            if (pending != null) {
                pending.cancel(false);
                pending = null;
            }
        }
    }

    private void startTask(long delay) {
        running = false;
        pending = executor.schedule(new TriggerRunnable(this), delay, TimeUnit.MILLISECONDS);
    }
}
