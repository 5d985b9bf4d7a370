package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchReleaseTask extends BaseTask {
    final CountDownLatch val$latch;
    final EventUploadManager this$1;

    LatchReleaseTask(EventUploadManager owner, CountDownLatch countDownLatch) {
        this$1 = owner;
        val$latch = countDownLatch;
    }

    @Override
    public void run() {
        synchronized (this$1.eventUploader.counter) {
            val$latch.countDown();
        }
    }
}
