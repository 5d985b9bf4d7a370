/*
 * A task that, when run, finishes the owning AppForegroundTracker's move to the background.
 */
package com.apptimize;

class DelegateRunTask extends BaseTask {
    final AppForegroundTracker owner;

    DelegateRunTask(AppForegroundTracker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.completeBackgroundTransition();
    }
}
