package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs its callbacks once initialization is complete; a callback added later runs at once. */
public class InitRegistry {
    private final List<BaseTask> callbacks = new CopyOnWriteArrayList<>();
    private boolean complete;

    public void addCallback(BaseTask callback) {
        synchronized (this) {
            if (!this.complete) {
                this.callbacks.add(callback);
                return;
            }
        }
        callback.run();
    }

    public void complete() {
        synchronized (this) {
            this.complete = true;
        }
        for (BaseTask callback : this.callbacks) {
            callback.run();
        }
        this.callbacks.clear();
    }
}
