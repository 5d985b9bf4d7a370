package com.apptimize;

class InterceptorCallback {
    final ExecutionInterceptor this$0;
    final DiffTracker val$diff;

    InterceptorCallback(ExecutionInterceptor owner, DiffTracker diff) {
        this$0 = owner;
        val$diff = diff;
    }
}
