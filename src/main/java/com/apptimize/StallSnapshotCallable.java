package com.apptimize;

import java.util.concurrent.Callable;

/** The watchdog's picture of the threads once one of them missed its beat. */
class StallSnapshotCallable implements Callable<ThreadStacks> {
    final PollingThread owner;

    StallSnapshotCallable(PollingThread owner) {
        this.owner = owner;
    }

    @Override
    public ThreadStacks call() {
        return WatchdogSupport.snapshotThreads();
    }
}
