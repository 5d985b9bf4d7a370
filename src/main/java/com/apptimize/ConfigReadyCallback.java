package com.apptimize;

import java.util.Collections;

class ConfigReadyCallback extends BaseTask {
    final ExperimentManager this$0;

    ConfigReadyCallback(ExperimentManager owner) {
        this$0 = owner;
    }

    /** The variant keys changed: evaluates the state again. */
    @Override
    public void run() {
        ExperimentManager.runRefreshState(this$0, Collections.emptyMap(), Collections.emptyMap());
    }
}
