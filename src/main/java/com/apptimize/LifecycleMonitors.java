/*
 * Adapts the platform's Application.ActivityLifecycleCallbacks to LifecycleRegistry. create
 * registers a new monitor on the application context. Each platform callback forwards to the
 * matching registry dispatch, dropping the Bundle.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Lifecycle monitor for API 14 and up: follows the activities through the Application's callbacks.
 */
class LifecycleMonitors extends LifecycleRegistry implements Application.ActivityLifecycleCallbacks {

    static LifecycleMonitors create(Context context) {
        Context app = context.getApplicationContext();
        // Without an Application as the app context, no callbacks can be registered, so null is
        // returned for the caller to handle.
        if (!(app instanceof Application)) {
            return null;
        }
        LifecycleMonitors monitors = new LifecycleMonitors();
        ((Application) app).registerActivityLifecycleCallbacks(monitors);
        return monitors;
    }

    /**
     * An activity already running when the monitor was made missed its create, start and resume
     * callbacks. They are replayed in that order, so listeners reach the state they would
     * otherwise have reached.
     */
    @Override
    void attach(Activity activity) {
        onCreated(activity);
        onStarted(activity);
        onResumed(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        onStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        onPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        onStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        onSaveState(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        onDestroyed(activity);
    }
}
