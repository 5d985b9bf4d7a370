package com.apptimize;

class InternalUpdateTask extends BaseTask {
    final ExperimentManager this$0;
    final String val$reason;

    InternalUpdateTask(ExperimentManager owner, String reason) {
        this$0 = owner;
        val$reason = reason;
    }

    @Override
    public void run() {
        ApptimizeLog.debug(ExperimentManager.TAG, val$reason);
    }
}
