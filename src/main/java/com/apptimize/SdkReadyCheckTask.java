/*
 * Sets the caller's AtomicBoolean to false when DeviceFlags is not ready, a crash guard exists but
 * is inactive, or DeviceFlags was disabled. Otherwise the caller's initial value stands.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class SdkReadyCheckTask extends BaseTask {
    final AtomicBoolean returnValue;

    SdkReadyCheckTask(AtomicBoolean returnValue) {
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        if (!DeviceFlags.isReady() || 
                (Apptimize.crashGuard != null && !Apptimize.crashGuard.isActive()) ||
                DeviceFlags.wasDisabled()) {
            returnValue.set(false);
        }
    }
}
