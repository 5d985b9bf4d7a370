package com.apptimize;

/**
 * Variant of the lifecycle hook that does nothing.
 */
public class NoOpLifecycleListener extends LifecycleHook {
    @Override
    public void onStart() {
        // do nothing
    }

    @Override
    public void onStop() {
        // do nothing
    }
}
