package com.apptimize;

class StateRefreshTask extends BaseTask {
    final ExperimentManager this$0;

    StateRefreshTask(ExperimentManager owner) {
        this$0 = owner;
    }

    @Override
    public void run() {
        ApptimizeLog.debug(ExperimentManager.TAG, "State refreshed");
    }
}
