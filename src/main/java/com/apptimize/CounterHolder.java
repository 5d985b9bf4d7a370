/*
 * For an attached activity it replays create, start and resume, in that order. It does so only
 * when the activity's class loader is the one given.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Lifecycle monitor below API 14, where the framework has no activity callbacks: it follows the
 * activities handed to it with attach.
 */
class CounterHolder extends LifecycleRegistry {
    private final ClassLoader classLoader;

    CounterHolder(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    void attach(Activity activity) {
        // Activities from another loader are ignored; the loaders are compared by identity.
        if (activity.getClassLoader() != this.classLoader) {
            return;
        }
        onCreated(activity);
        onStarted(activity);
        onResumed(activity);
    }
}
