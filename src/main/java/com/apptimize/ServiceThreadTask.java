package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ServiceThreadTask extends BaseTask {
    final ServiceBase this$0;
    final CountDownLatch val$threadConditionLatch;

    ServiceThreadTask(ServiceBase owner, CountDownLatch countDownLatch) {
        this$0 = owner;
        val$threadConditionLatch = countDownLatch;
    }

    @Override
    public void run() {
        this$0.threadId = Thread.currentThread().getId();
        this$0.started = true;
        val$threadConditionLatch.countDown();
        this$0.loop();
    }
}
