/*
 * Counts the latch down while holding the uploader's backlog lock. countDown therefore runs only
 * once no other thread holds that lock.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchReleaseTask extends BaseTask {
    final CountDownLatch latch;
    final EventUploadManager owner;

    LatchReleaseTask(EventUploadManager owner, CountDownLatch countDownLatch) {
        this.owner = owner;
        latch = countDownLatch;
    }

    @Override
    public void run() {
        synchronized (owner.eventUploader.backlog) {
            latch.countDown();
        }
    }
}
