package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ex extends BaseTask {
    final a6 this$0;
    final CountDownLatch val$threadConditionLatch;

    ex(a6 owner, CountDownLatch countDownLatch) {
        this$0 = owner;
        val$threadConditionLatch = countDownLatch;
    }

    @Override
    public void run() {
        this$0.h = Thread.currentThread().getId();
        this$0.b = true;
        val$threadConditionLatch.countDown();
        this$0.f();
    }
}
