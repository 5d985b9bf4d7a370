package com.apptimize;

class DelegateRunTask extends BaseTask {
    final AppForegroundTracker this$0;

    DelegateRunTask(AppForegroundTracker owner) {
        this.this$0 = owner;
    }

    @Override
    public void run() {
        this.this$0.completeBackgroundTransition();
    }
}
