package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/** Reads the named Integer variable for this user on the SDK's thread; the default stays when the SDK is not set up. */
final class IntegerFetchTask extends BaseTask {
    final IntegerVariableProvider this$0;
    final AtomicInteger val$result;

    IntegerFetchTask(IntegerVariableProvider owner, AtomicInteger result) {
        this.this$0 = owner;
        this.val$result = result;
    }

    @Override
    public void run() {
        SdkCore core = ServiceBase.core;
        if (core == null) {
            return;
        }
        this.val$result.set(core.getVariableValue(ApptimizeVar.createInteger(this.this$0.varName, this.this$0.defaultValue)));
    }
}
