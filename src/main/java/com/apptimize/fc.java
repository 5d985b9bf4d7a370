package com.apptimize;

import java.util.concurrent.CountDownLatch;

class fc extends cl {
    final CountDownLatch val$latch;
    final ag this$1;

    fc(ag owner, CountDownLatch countDownLatch) {
        this$1 = owner;
        val$latch = countDownLatch;
    }

    @Override
    public void run() {
        synchronized (ag._access$1400(this$1)) {
            val$latch.countDown();
        }
    }
}
