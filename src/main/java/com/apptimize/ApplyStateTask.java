/*
 * Last step of a state-update chain. The flag that setStateChanged sets before run decides whether
 * the update is reported to ExperimentManager as a new state or as the current state reused. Both
 * paths receive the same changed flag and UpdateInfo.
 */
package com.apptimize;

class ApplyStateTask extends BaseTask {
    final ExperimentManager owner;
    final boolean changed;
    final UpdateInfo updateInfo;
    final BaseTask next;
    private volatile boolean stateChanged;

    ApplyStateTask(ExperimentManager owner, boolean changed, UpdateInfo updateInfo, BaseTask next) {
        this.owner = owner;
        this.changed = changed;
        this.updateInfo = updateInfo;
        this.next = next;
    }

    /** Set by the chain: whether the state is a new one, or the current one reused. */
    void setStateChanged(boolean stateChanged) {
        this.stateChanged = stateChanged;
    }

    @Override
    public void run() {
        if (this.stateChanged) {
            ExperimentManager.runStateUpdated(owner, changed, updateInfo);
        } else {
            ExperimentManager.runStateReused(owner, changed, updateInfo);
        }
        // next is optional; when present it runs after the report, on the same thread.
        if (next != null) {
            next.run();
        }
    }
}
