package com.apptimize;

import java.util.concurrent.CountDownLatch;

class FlushTask extends BaseTask {
    final CountDownLatch val$latch;
    final EventUploadManager this$1;

    FlushTask(EventUploadManager owner, CountDownLatch latch) {
        this$1 = owner;
        val$latch = latch;
    }

    @Override
    public void run() {
        this$1.ensureHandler();
        this$1.eventUploader.counter.prepare();
        this$1.signalFlushed();
    }
}
