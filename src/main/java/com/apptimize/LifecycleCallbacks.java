/*
 * Feeds ActivityTracker. A created activity stays pending until it is started, resumed or
 * destroyed. A start adds it to the started set, and the stop that empties that set schedules the
 * timeout.
 */
package com.apptimize;

import android.app.Activity;

/**
 * ActivityTracker's lifecycle listener: an activity counts as started from start to stop.
 */
class LifecycleCallbacks implements ActivityLifecycleListener {
    final ActivityTracker owner;

    LifecycleCallbacks(ActivityTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        this.owner.addPendingActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.owner.removePendingActivity(activity);
        this.owner.trackStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.owner.removePendingActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only start and stop move the app between foreground and background.
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean empty;
        // Removal and the empty check happen under the owner's lock, so of two racing stops
        // exactly one sees the set become empty.
        synchronized (this.owner) {
            // An activity stopped without a recorded start, or stopped twice, changes nothing.
            if (!this.owner.startedActivities.remove(activity)) {
                return;
            }
            empty = this.owner.startedActivities.isEmpty();
        }
        if (empty) {
            this.owner.scheduleTimeout(this.owner.isInsideCallback());
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        this.owner.removePendingActivity(activity);
    }

    @Override
    public void onActivitySaveState(Activity activity) {
        // Saving state does not change what is started.
    }
}
