package com.apptimize;

class ApplyStateTask extends BaseTask {
    final ExperimentManager this$0;
    final boolean val$changed;
    final UpdateInfo val$updateInfo;
    final BaseTask val$next;
    private volatile boolean stateChanged;

    ApplyStateTask(ExperimentManager owner, boolean changed, UpdateInfo updateInfo, BaseTask next) {
        this$0 = owner;
        val$changed = changed;
        val$updateInfo = updateInfo;
        val$next = next;
    }

    /** Set by the chain: whether the state is a new one, or the current one reused. */
    void setStateChanged(boolean stateChanged) {
        this.stateChanged = stateChanged;
    }

    @Override
    public void run() {
        if (this.stateChanged) {
            ExperimentManager.runStateUpdated(this$0, val$changed, val$updateInfo);
        } else {
            ExperimentManager.runStateReused(this$0, val$changed, val$updateInfo);
        }
        if (val$next != null) {
            val$next.run();
        }
    }
}
