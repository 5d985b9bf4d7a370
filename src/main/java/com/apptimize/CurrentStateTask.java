/*
 * Reads the SDK instance's current state and publishes it through the caller's AtomicReference for
 * another thread to collect.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class CurrentStateTask extends BaseTask {
    
    final AtomicReference returnValue;
    
    CurrentStateTask(AtomicReference returnValue) {
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        returnValue.set(Apptimize.instance.getCurrentState());
    }
}
