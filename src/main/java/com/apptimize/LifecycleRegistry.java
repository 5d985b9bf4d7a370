/*
 * Base for lifecycle sources. Subclasses turn their own callbacks into calls of the final onX
 * methods, which pass each event to every registered listener in registration order. The
 * copy-on-write list lets a listener register from any thread while a dispatch iterates. Each
 * dispatch sees the list as it was when the dispatch began.
 */
package com.apptimize;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Source of activity lifecycle callbacks; hands each one to the registered listeners.
 */
abstract class LifecycleRegistry {
    private final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<ActivityLifecycleListener>();

    /**
     * A listener added twice is called twice for each event, since the list keeps duplicates.
     */
    void register(ActivityLifecycleListener listener) {
        this.listeners.add(listener);
    }

    /** Starts following an activity that was already running when the monitor was made. */
    abstract void attach(Activity activity);

    final void onCreated(Activity activity) {
        // A listener that throws ends the loop, so later listeners miss that event; the same holds
        // for every dispatch below.
        for (ActivityLifecycleListener listener : this.listeners) {
            listener.onActivityCreated(activity);
        }
    }

    final void onStarted(Activity activity) {
        for (ActivityLifecycleListener listener : this.listeners) {
            listener.onActivityStarted(activity);
        }
    }

    final void onResumed(Activity activity) {
        for (ActivityLifecycleListener listener : this.listeners) {
            listener.onActivityResumed(activity);
        }
    }

    final void onPaused(Activity activity) {
        for (ActivityLifecycleListener listener : this.listeners) {
            listener.onActivityPaused(activity);
        }
    }

    final void onStopped(Activity activity) {
        for (ActivityLifecycleListener listener : this.listeners) {
            listener.onActivityStopped(activity);
        }
    }

    final void onSaveState(Activity activity) {
        for (ActivityLifecycleListener listener : this.listeners) {
            listener.onActivitySaveState(activity);
        }
    }

    final void onDestroyed(Activity activity) {
        for (ActivityLifecycleListener listener : this.listeners) {
            listener.onActivityDestroyed(activity);
        }
    }
}
