package com.apptimize;

import java.util.concurrent.Callable;

/** The watchdog's sample of the threads, taken while it waits. */
class ThreadSnapshotCallable implements Callable<ThreadStacks> {
    final PollingThread owner;

    ThreadSnapshotCallable(PollingThread owner) {
        this.owner = owner;
    }

    @Override
    public ThreadStacks call() {
        return WatchdogSupport.snapshotThreads();
    }
}
