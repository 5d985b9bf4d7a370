package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the SDK's user key on the SDK's thread; nothing when the SDK is not set up. */
final class ServerStringFetchTask extends BaseTask {
    final ServerStringProvider this$0;
    final AtomicReference<String> val$result;

    ServerStringFetchTask(ServerStringProvider owner, AtomicReference<String> result) {
        this.this$0 = owner;
        this.val$result = result;
    }

    @Override
    public void run() {
        SdkCore core = ServiceBase.core;
        if (core != null) {
            this.val$result.set(core.getSessionId());
        }
    }
}
