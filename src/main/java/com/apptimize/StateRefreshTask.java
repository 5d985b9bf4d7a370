package com.apptimize;

class StateRefreshTask extends BaseTask {
    final ExperimentManager owner;

    StateRefreshTask(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ApptimizeLog.debug(ExperimentManager.TAG, "State refreshed");
    }
}
