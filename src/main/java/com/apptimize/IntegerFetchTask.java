/*
 * Runs on the SDK's thread and fills the caller's AtomicInteger with the variable's value, built
 * from the provider's name and default.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/** Reads the named Integer variable for this user on the SDK's thread; the default stays when the SDK is not set up. */
final class IntegerFetchTask extends BaseTask {
    final IntegerVariableProvider owner;
    final AtomicInteger result;

    IntegerFetchTask(IntegerVariableProvider owner, AtomicInteger result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        SdkCore core = ServiceBase.core;
        // With no core, the AtomicInteger keeps whatever value the caller put there.
        if (core == null) {
            return;
        }
        this.result.set(core.getVariableValue(ApptimizeVar.createInteger(this.owner.varName, this.owner.defaultValue)));
    }
}
