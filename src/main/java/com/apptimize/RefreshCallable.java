package com.apptimize;

import java.util.concurrent.Callable;

/** The watchdog's picture of the threads once one of them missed its beat. */
class RefreshCallable implements Callable<UrlParts> {
    final PollingThread this$0;

    RefreshCallable(PollingThread this$0) {
        this.this$0 = this$0;
    }

    @Override
    public UrlParts call() {
        return ApptimizeCore.snapshotThreads();
    }
}
