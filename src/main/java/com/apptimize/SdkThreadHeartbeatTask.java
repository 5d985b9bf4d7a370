package com.apptimize;

/** The SDK thread's heartbeat: queued there by the watchdog each round. */
class SdkThreadHeartbeatTask extends BaseTask {
    final PollingThread owner;

    SdkThreadHeartbeatTask(PollingThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PollingThread.setLastVersion(this.owner, PollingThread.getLastVersion(this.owner) + 1);
    }
}
