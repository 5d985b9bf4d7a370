package com.apptimize;

/** The main thread's heartbeat: posted there by the watchdog each round. */
class ImmediatePollTask extends BaseTask {
    final PollingThread this$0;

    ImmediatePollTask(PollingThread this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        PollingThread.setLastRevision(this.this$0, PollingThread.getLastRevision(this.this$0) + 1);
    }
}
