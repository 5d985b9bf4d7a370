/*
 * Tracks which activity is current and holds a FIFO queue of tasks that are handed out only to
 * that activity. Every method locks the instance, so the current activity and the queue change
 * together.
 */
package com.apptimize;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

class ActivityStateHolder {

    private Activity currentActivity;
    private final Queue<ActivityTask> pendingQueue;

    final ActivityScheduler scheduler;

    ActivityStateHolder(ActivityScheduler scheduler) {
        this.scheduler = scheduler;
        pendingQueue = new LinkedList<>();
    }

    synchronized public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    synchronized public void clearActivity(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }

    synchronized public void enqueue(ActivityTask task) {
        pendingQueue.add(task);
    }

    /**
     * Returns the next queued task if the given activity is the current one, otherwise null.
     */
    synchronized public ActivityTask dequeue(Activity activity) {
        // A caller whose activity was replaced or cleared gets null, and the tasks stay queued for
        // the current one.
        if (activity != currentActivity || pendingQueue.isEmpty()) {
            return null;
        }
        return pendingQueue.remove();
    }

    synchronized public Activity getCurrentActivity() {
        return currentActivity;
    }

}
