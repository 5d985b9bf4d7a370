package com.apptimize;

/**
 * Hands the changes of a payload to the interceptor's callback.
 */
public class ListenerAdapter {
    final InterceptorCallback callback;

    public ListenerAdapter(InterceptorCallback callback) {
        this.callback = callback;
    }

    public void onChange(String change) {
        this.callback.onChange(change);
    }
}
