package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the customer user id on the SDK's thread; nothing when the SDK is not set up. */
final class PlainStringFetchTask extends BaseTask {
    final PlainStringProvider this$0;
    final AtomicReference<String> val$result;

    PlainStringFetchTask(PlainStringProvider owner, AtomicReference<String> result) {
        this.this$0 = owner;
        this.val$result = result;
    }

    @Override
    public void run() {
        SdkCore core = ServiceBase.core;
        if (core != null) {
            this.val$result.set(core.getDeviceId());
        }
    }
}
