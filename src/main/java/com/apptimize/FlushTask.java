/*
 * Task that, on run, makes sure the upload manager's handler exists, writes the uploader backlog's
 * pending events, then signals that the flush is done.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class FlushTask extends BaseTask {
    final CountDownLatch latch;
    final EventUploadManager owner;

    FlushTask(EventUploadManager owner, CountDownLatch latch) {
        this.owner = owner;
        this.latch = latch;
    }

    @Override
    public void run() {
        // The handler must exist before the backlog is written, and the signal comes only after
        // the pending events are written.
        owner.ensureHandler();
        owner.eventUploader.backlog.writePending();
        owner.signalFlushed();
    }
}
