package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the named Double variable for this user on the SDK's thread; the default stays when the SDK is not set up. */
final class DoubleFetchTask extends BaseTask {
    final DoubleVariableProvider this$0;
    final AtomicReference<Double> val$result;

    DoubleFetchTask(DoubleVariableProvider owner, AtomicReference<Double> result) {
        this.this$0 = owner;
        this.val$result = result;
    }

    @Override
    public void run() {
        SdkCore core = ServiceBase.core;
        if (core == null) {
            return;
        }
        this.val$result.set(core.getVariableValue(ApptimizeVar.createDouble(this.this$0.varName, this.this$0.defaultValue)));
    }
}
