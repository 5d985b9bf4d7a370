/*
 * Decides per call where a registered method runs: locally through the dispatcher when the
 * bucket's context is local-only, otherwise by reporting the call into the event bucket.
 */
package com.apptimize;

/**
 * Runs a registered method in the process that does the work: here when the app runs in one process, else by
 * asking the other processes through the bucket.
 */
public class FallbackLoader {
    static final String TAG = FallbackLoader.class.getSimpleName();
    private final MethodDispatcher invoker;
    private final EventBucket bucket;

    FallbackLoader(MethodDispatcher invoker, EventBucket bucket) {
        this.invoker = invoker;
        this.bucket = bucket;
    }

    /**
     * The dispatcher's result is returned only in the local case. A call reported to other
     * processes returns null at once, so callers cannot tell a remote call from a null result.
     */
    public Object invoke(String name, Object... args) {
        if (this.bucket.getContext().isLocalOnly()) {
            return this.invoker.dispatch(name, args);
        }
        this.bucket.report(ReflectiveProxy.names[0], 0, name, args);
        return null;
    }
}
