/*
 * When run, takes the owner's variable, sets its value from the SDK core if a core exists, and
 * publishes the variable through the AtomicReference so another thread can read it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Resolves a variable's value for this user on the SDK's thread. */
final class VariableFetchTask extends BaseTask {
    final VarProvider owner;
    final AtomicReference<ApptimizeVar> result;

    VariableFetchTask(VarProvider owner, AtomicReference<ApptimizeVar> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        ApptimizeVar variable = this.owner.apptimizeVar;
        SdkCore core = ServiceBase.core;
        if (core != null) {
            variable.value = core.getVariableValue(variable);
        }
        // The variable is published even without a core, and then keeps the value it already had.
        this.result.set(variable);
    }
}
