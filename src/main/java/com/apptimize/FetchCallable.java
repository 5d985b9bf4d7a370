package com.apptimize;

import java.util.concurrent.Callable;

/** The watchdog's sample of the threads, taken while it waits. */
class FetchCallable implements Callable<UrlParts> {
    final PollingThread this$0;

    FetchCallable(PollingThread this$0) {
        this.this$0 = this$0;
    }

    @Override
    public UrlParts call() {
        return ApptimizeCore.snapshotThreads();
    }
}
