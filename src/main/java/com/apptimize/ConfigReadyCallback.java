/*
 * A callback task that makes the owning ExperimentManager refresh its state with empty override
 * maps.
 */
package com.apptimize;

import java.util.Collections;

class ConfigReadyCallback extends BaseTask {
    final ExperimentManager owner;

    ConfigReadyCallback(ExperimentManager owner) {
        this.owner = owner;
    }

    /** The variant keys changed: evaluates the state again. */
    @Override
    public void run() {
        ExperimentManager.runRefreshState(owner, Collections.emptyMap(), Collections.emptyMap());
    }
}
