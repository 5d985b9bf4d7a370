/*
 * Increments the owning PollingThread's last-version counter through its static accessors, so each
 * run counts one more heartbeat.
 */
package com.apptimize;

/** The SDK thread's heartbeat: queued there by the watchdog each round. */
class DelayedPollTask extends BaseTask {
    final PollingThread owner;

    DelayedPollTask(PollingThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PollingThread.setLastVersion(this.owner, PollingThread.getLastVersion(this.owner) + 1);
    }
}
