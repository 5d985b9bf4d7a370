package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Resolves a variable's value for this user on the SDK's thread. */
final class VariableFetchTask extends BaseTask {
    final VarProvider this$0;
    final AtomicReference<ApptimizeVar> val$result;

    VariableFetchTask(VarProvider owner, AtomicReference<ApptimizeVar> result) {
        this.this$0 = owner;
        this.val$result = result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        ApptimizeVar variable = this.this$0.apptimizeVar;
        SdkCore core = ServiceBase.core;
        if (core != null) {
            variable.value = core.getVariableValue(variable);
        }
        this.val$result.set(variable);
    }
}
