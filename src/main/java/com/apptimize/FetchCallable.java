/*
 * Callable that returns ApptimizeCore's thread snapshot each time it is called, so a caller can
 * take the snapshot on another thread and wait on the future.
 */
package com.apptimize;

import java.util.concurrent.Callable;

/** The watchdog's sample of the threads, taken while it waits. */
class FetchCallable implements Callable<UrlParts> {
    final PollingThread owner;

    FetchCallable(PollingThread owner) {
        this.owner = owner;
    }

    @Override
    public UrlParts call() {
        return ApptimizeCore.snapshotThreads();
    }
}
