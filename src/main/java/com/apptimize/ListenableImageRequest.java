/*
 * A payload that gathers ListenerAdapters. The copy-on-write list takes additions from any thread
 * without a lock, and an adapter added twice is held twice.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A payload that holds the listeners of the changes it makes while it is applied.
 */
public abstract class ListenableImageRequest extends ImageRequest {
    private final List<ListenerAdapter> listeners = new CopyOnWriteArrayList<>();

    public void addListener(ListenerAdapter listener) {
        this.listeners.add(listener);
    }
}
