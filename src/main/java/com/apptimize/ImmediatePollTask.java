/*
 * Task that adds one to the owner's last revision each time it runs, reading and writing it
 * through PollingThread's static accessors.
 */
package com.apptimize;

/** The main thread's heartbeat: posted there by the watchdog each round. */
class ImmediatePollTask extends BaseTask {
    final PollingThread owner;

    ImmediatePollTask(PollingThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Each run raises the count by exactly one, e.g. from 4 to 5.
        PollingThread.setLastRevision(this.owner, PollingThread.getLastRevision(this.owner) + 1);
    }
}
