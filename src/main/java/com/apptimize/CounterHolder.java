package com.apptimize;

import android.app.Activity;

/**
 * Lifecycle monitor below API 14, where the framework has no activity callbacks: it follows the
 * activities handed to it with attach, counting the ones running.
 */
class CounterHolder extends LifecycleRegistry {
    private final ClassLoader classLoader;
    private int count;

    CounterHolder(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    void attach(Activity activity) {
        if (activity.getClassLoader() != this.classLoader) {
            return;
        }
        synchronized (this) {
            this.count++;
        }
        onCreated(activity);
        onStarted(activity);
        onResumed(activity);
    }
}
