/*
 * Collects the callbacks to run once setup ends. The copy-on-write list takes additions from any
 * thread without a lock.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the callbacks to run once initialization is complete. */
public class InitRegistry {
    private final List<BaseTask> callbacks = new CopyOnWriteArrayList<>();

    public void addCallback(BaseTask callback) {
        this.callbacks.add(callback);
    }
}
