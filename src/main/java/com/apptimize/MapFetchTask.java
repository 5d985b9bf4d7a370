/*
 * Runs on the SDK's thread and stores the core's experiment history, a map from Long ids to
 * variable maps, into the caller's AtomicReference. With no core, the reference is left as it was.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Reads the variants of every test the user is in on the SDK's thread; nothing when the SDK is not set up. */
final class MapFetchTask extends BaseTask {
    final AllVariantsProvider owner;
    final AtomicReference<Map<Long, Map<String, Object>>> result;

    MapFetchTask(AllVariantsProvider owner, AtomicReference<Map<Long, Map<String, Object>>> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        SdkCore core = ServiceBase.core;
        if (core != null) {
            this.result.set(core.getExperimentHistory());
        }
    }
}
