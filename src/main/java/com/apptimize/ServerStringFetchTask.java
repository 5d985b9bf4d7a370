/*
 * Task that copies the running core's user id into the shared reference, so the thread holding
 * that reference can read it after the task has run.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the SDK's user key on the SDK's thread; nothing when the SDK is not set up. */
final class ServerStringFetchTask extends BaseTask {
    final ServerStringProvider owner;
    final AtomicReference<String> result;

    ServerStringFetchTask(ServerStringProvider owner, AtomicReference<String> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        SdkCore core = ServiceBase.core;
        // Reads the volatile core once, so the check and the call use the same instance; with no
        // core, the reference keeps its earlier value.
        if (core != null) {
            this.result.set(core.getUserId());
        }
    }
}
