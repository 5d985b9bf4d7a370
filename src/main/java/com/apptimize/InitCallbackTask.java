/*
 * Task that calls ExperimentManager.runRefreshState for its owner with two empty immutable maps as
 * the arguments.
 */
package com.apptimize;

import java.util.Collections;

class InitCallbackTask extends BaseTask {
    final ExperimentManager owner;

    InitCallbackTask(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ExperimentManager.runRefreshState(owner, Collections.emptyMap(), Collections.emptyMap());
    }
}
