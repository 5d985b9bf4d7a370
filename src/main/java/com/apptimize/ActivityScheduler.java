/*
 * Posts work to a Handler on the main looper in two forms. Activity tasks are queued in an
 * ActivityStateHolder and handed to holder.dequeue together with the activity that was current
 * when they were scheduled. Plain BaseTasks run inline when the caller is already on the main
 * thread and are posted otherwise. It also keeps at most one layout listener per view, and its
 * read and write markers log a warning, rather than fail, when called off the main thread.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Runs view work on the main thread, some of it bound to the activity that is current when it runs.
 */
class ActivityScheduler {
    static final String TAG = ActivityScheduler.class.getSimpleName();

    private final Handler handler;
    private final ActivityStateHolder holder;
    /**
     * Weak keys let a view be collected without removing its entry; every access happens under
     * this map's own lock.
     */
    private final Map<View, LayoutListener> layoutListeners;

    ActivityScheduler() {
        this.handler = new Handler(Looper.getMainLooper());
        this.holder = new ActivityStateHolder(this);
        this.layoutListeners = new WeakHashMap<View, LayoutListener>();
    }

    void setActivity(Activity activity) {
        holder.setCurrentActivity(activity);
    }

    void clearActivity(Activity activity) {
        holder.clearActivity(activity);
    }

    /**
     * Runs the task on the main thread if the activity that is current now is still current then.
     */
    void schedule(ActivityTask task) {
        holder.enqueue(task);
        // The post captures the activity that is current now, and processActivity later passes
        // that same activity to holder.dequeue.
        handler.post(new ActivityPostTask(this, holder.getCurrentActivity()));
    }

    void processActivity(Activity activity) {
        ActivityTask task = holder.dequeue(activity);
        // When dequeue gives null, nothing runs.
        if (task != null) {
            new ActivityTaskRunner(this, task, activity).run();
        }
    }

    /** Runs the task later on the main thread. */
    void post(BaseTask task) {
        handler.post(new PostRunnableTask(this, task));
    }

    /** Runs the task on the main thread: now when called there, else later. */
    void schedule(BaseTask task) {
        if (AppEnvironment.isOnMainThread()) {
            new PostRunnableTask(this, task).run();
        } else {
            post(task);
        }
    }

    /** Marks the start of reading the view tree, which only the main thread may do. */
    void beginRead() {
        checkMainThread();
    }

    /** Marks the start of writing views, which only the main thread may do. */
    void beginWrite() {
        checkMainThread();
    }

    private void checkMainThread() {
        if (!AppEnvironment.isOnMainThread()) {
            // Only logs the calling thread's name; the caller's work goes on either way.
            ApptimizeLog.warning(TAG, Thread.currentThread().getName());
        }
    }

    /**
     * Replaces the view's layout listener by the given one, and runs it once.
     */
    void addLayoutListener(View view, LayoutListener listener) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        LayoutListener old;
        synchronized (layoutListeners) {
            // put returns this view's previous listener, so a repeat call replaces that listener
            // rather than stacking a second one.
            old = layoutListeners.put(view, listener);
        }
        if (old != null) {
            observer.removeOnGlobalLayoutListener(old);
        }
        observer.addOnGlobalLayoutListener(listener);
        // Also runs the listener once through schedule, without waiting for the next layout pass.
        schedule(listener);
    }
}
