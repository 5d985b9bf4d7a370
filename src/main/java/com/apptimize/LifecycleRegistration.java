/*
 * Feeds AppForegroundTracker from the two events that mark visibility: a started activity is
 * tracked and a stopped one untracked. Unlike ActivityTracker's listener, this one ignores create
 * and resume, so an activity that is created but never started never reaches the tracker.
 */
package com.apptimize;

import android.app.Activity;

/**
 * AppForegroundTracker's lifecycle listener: an activity counts as visible from start to stop.
 */
class LifecycleRegistration implements ActivityLifecycleListener {
    final AppForegroundTracker owner;

    LifecycleRegistration(AppForegroundTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.owner.trackActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.owner.untrackActivity(activity);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // Only start and stop move the app between foreground and background.
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only start and stop move the app between foreground and background.
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only start and stop move the app between foreground and background.
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only start and stop move the app between foreground and background.
    }

    @Override
    public void onActivitySaveState(Activity activity) {
        // Only start and stop move the app between foreground and background.
    }
}
