/*
 * Adapter that runs a wrapped BaseTask wherever a plain Runnable is expected, forwarding run
 * unchanged.
 */
package com.apptimize;

class CallCounterRunnable implements Runnable {

    final BaseTask callCounter;

    CallCounterRunnable(BaseTask callCounter) {
        this.callCounter = callCounter;
    }

    @Override
    public void run() {
        this.callCounter.run();
    }
}
