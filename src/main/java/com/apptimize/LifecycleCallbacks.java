package com.apptimize;

import android.app.Activity;

/**
 * ActivityTracker's lifecycle listener: an activity counts as started from start to stop.
 */
class LifecycleCallbacks implements ActivityLifecycleListener {
    final ActivityTracker this$0;

    LifecycleCallbacks(ActivityTracker owner) {
        this.this$0 = owner;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        this.this$0.addPendingActivity(activity);
    }

    @Override
    public void onActivityRestarted(Activity activity) {
        ActivityTracker.access$200(this.this$0, activity);
        this.this$0.trackStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityTracker.access$200(this.this$0, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only start and stop move the app between foreground and background.
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean empty;
        synchronized (this.this$0) {
            if (!this.this$0.startedActivities.remove(activity)) {
                return;
            }
            empty = this.this$0.startedActivities.isEmpty();
        }
        if (empty) {
            ActivityTracker.access$700(this.this$0, this.this$0.isInsideCallback());
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityTracker.access$200(this.this$0, activity);
    }

    @Override
    public void onActivitySaveState(Activity activity) {
        // Saving state does not change what is started.
    }
}
