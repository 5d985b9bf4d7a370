/*
 * Fetches a String variable through the SDK core and puts it into a shared AtomicReference, which
 * the caller reads after the task has run.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the named String variable for this user on the SDK's thread; the default stays when the SDK is not set up. */
final class DefaultedStringFetchTask extends BaseTask {
    final DefaultedStringProvider owner;
    final AtomicReference<String> result;

    DefaultedStringFetchTask(DefaultedStringProvider owner, AtomicReference<String> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        SdkCore core = ServiceBase.core;
        // Without a core the reference keeps whatever the caller put there, so the caller reads
        // its own default.
        if (core == null) {
            return;
        }
        // The variable is rebuilt from the owner's name and default value on every run.
        this.result.set(core.getVariableValue(ApptimizeVar.createString(this.owner.varName, this.owner.defaultValue)));
    }
}
