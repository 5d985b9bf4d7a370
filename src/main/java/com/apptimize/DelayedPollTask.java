package com.apptimize;

/** The SDK thread's heartbeat: queued there by the watchdog each round. */
class DelayedPollTask extends BaseTask {
    final PollingThread this$0;

    DelayedPollTask(PollingThread this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        PollingThread.setLastVersion(this.this$0, PollingThread.getLastVersion(this.this$0) + 1);
    }
}
