/*
 * Fetches the customer user id into the caller's holder on whatever thread runs this task.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the customer user id on the SDK's thread; nothing when the SDK is not set up. */
final class PlainStringFetchTask extends BaseTask {
    final PlainStringProvider owner;
    final AtomicReference<String> result;

    PlainStringFetchTask(PlainStringProvider owner, AtomicReference<String> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        SdkCore core = ServiceBase.core;
        // When no core exists, the holder keeps whatever it held before, such as null.
        if (core != null) {
            this.result.set(core.getCustomerUserId());
        }
    }
}
