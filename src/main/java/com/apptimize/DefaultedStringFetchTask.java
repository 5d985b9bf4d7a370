package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the named String variable for this user on the SDK's thread; the default stays when the SDK is not set up. */
final class DefaultedStringFetchTask extends BaseTask {
    final DefaultedStringProvider this$0;
    final AtomicReference<String> val$result;

    DefaultedStringFetchTask(DefaultedStringProvider owner, AtomicReference<String> result) {
        this.this$0 = owner;
        this.val$result = result;
    }

    @Override
    public void run() {
        SdkCore core = ServiceBase.core;
        if (core == null) {
            return;
        }
        this.val$result.set(core.getVariableValue(ApptimizeVar.createString(this.this$0.varName, this.this$0.defaultValue)));
    }
}
