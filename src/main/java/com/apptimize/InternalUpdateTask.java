/*
 * A task that, when run, writes its reason to the debug log under ExperimentManager's tag.
 */
package com.apptimize;

class InternalUpdateTask extends BaseTask {
    final ExperimentManager owner;
    final String reason;

    InternalUpdateTask(ExperimentManager owner, String reason) {
        this.owner = owner;
        this.reason = reason;
    }

    @Override
    public void run() {
        ApptimizeLog.debug(ExperimentManager.TAG, reason);
    }
}
