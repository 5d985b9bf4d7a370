/*
 * Lifecycle listener that reacts only to onActivityResumed, passing the resumed activity to
 * TargetListener.onActivityTarget as both of its arguments. Every other lifecycle callback is left
 * empty, so created, started, paused, stopped, destroyed and save-state events reach the target
 * listener by no route.
 */
package com.apptimize;

import android.app.Activity;

/** Tells the view tracker's target listener of each activity that comes to the front. */
class ActivityTargetCallbacks implements ActivityLifecycleListener {
    final TargetListener listener;

    ActivityTargetCallbacks(TargetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.listener.onActivityTarget(activity, activity);
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveState(Activity activity) {
    }
}
