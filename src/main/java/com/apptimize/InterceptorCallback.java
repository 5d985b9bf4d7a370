/*
 * Pairs an ExecutionInterceptor with one payload's DiffTracker, for a ListenerAdapter to hold.
 */
package com.apptimize;

class InterceptorCallback {
    final ExecutionInterceptor owner;
    final DiffTracker diff;

    InterceptorCallback(ExecutionInterceptor owner, DiffTracker diff) {
        this.owner = owner;
        this.diff = diff;
    }
}
