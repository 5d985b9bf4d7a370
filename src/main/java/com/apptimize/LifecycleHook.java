/*
 * Counts holds, so nested or concurrent acquire and release pairs call onStart only on the first
 * hold and onStop only when the last hold is released.
 */
package com.apptimize;

import java.io.IOException;

/**
 * Guard held around each access to the SDK's preferences: acquire() starts it, release() stops it.
 */
abstract class LifecycleHook {
    private int holds = 0;

    public abstract void onStart() throws IOException;

    public abstract void onStop() throws IOException;

    public synchronized void acquire() throws IOException {
        if (this.holds == 0) {
            this.onStart();
        }
        // If onStart throws, holds is not incremented, so a failed acquire needs no release.
        this.holds++;
    }

    public synchronized void release() throws IOException {
        this.holds--;
        if (this.holds == 0) {
            this.onStop();
        }
    }
}
