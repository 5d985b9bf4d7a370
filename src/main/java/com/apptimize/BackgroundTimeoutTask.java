package com.apptimize;

class BackgroundTimeoutTask extends BaseTask {
    final ActivityTracker this$0;

    BackgroundTimeoutTask(ActivityTracker owner) {
        this.this$0 = owner;
    }

    @Override
    public void run() {
        this.this$0.onEnterBackground();
    }
}
