/*
 * Marks the owning DebouncedTask as running under its lock, then calls its callback outside the
 * lock, so the callback can take the same lock itself.
 */
package com.apptimize;

class TriggerRunnable implements Runnable {

    final DebouncedTask owner;

    TriggerRunnable(DebouncedTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (this.owner.lock) {
            this.owner.running = true;
        }
        this.owner.callback.run();
    }
}
