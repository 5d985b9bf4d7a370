/*
 * Callable form of ApptimizeCore.snapshotThreads, so the snapshot can be made wherever a Callable
 * is taken, such as by an executor.
 */
package com.apptimize;

import java.util.concurrent.Callable;

/** The watchdog's picture of the threads once one of them missed its beat. */
class RefreshCallable implements Callable<UrlParts> {
    final PollingThread owner;

    RefreshCallable(PollingThread owner) {
        this.owner = owner;
    }

    @Override
    public UrlParts call() {
        return ApptimizeCore.snapshotThreads();
    }
}
