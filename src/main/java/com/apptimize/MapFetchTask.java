package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Reads the variants of every test the user is in on the SDK's thread; nothing when the SDK is not set up. */
final class MapFetchTask extends BaseTask {
    final AllVariantsProvider this$0;
    final AtomicReference<Map<Long, Map<String, Object>>> val$result;

    MapFetchTask(AllVariantsProvider owner, AtomicReference<Map<Long, Map<String, Object>>> result) {
        this.this$0 = owner;
        this.val$result = result;
    }

    @Override
    public void run() {
        SdkCore core = ServiceBase.core;
        if (core != null) {
            this.val$result.set(core.getExperimentHistory());
        }
    }
}
