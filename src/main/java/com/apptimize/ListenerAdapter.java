/*
 * Holds one InterceptorCallback, which carries the ExecutionInterceptor and the DiffTracker of a
 * payload.
 */
package com.apptimize;

/**
 * A listener of a payload's changes, for the interceptor's callback.
 */
public class ListenerAdapter {
    final InterceptorCallback callback;

    public ListenerAdapter(InterceptorCallback callback) {
        this.callback = callback;
    }
}
