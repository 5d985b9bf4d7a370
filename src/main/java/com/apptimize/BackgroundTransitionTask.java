package com.apptimize;

class BackgroundTransitionTask extends BaseTask {
    final AppForegroundTracker owner;

    BackgroundTransitionTask(AppForegroundTracker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.completeBackgroundTransition();
    }
}
