/*
 * First task of the service thread: it records the thread's id and the started flag, releases the
 * latch that ServiceBase.get waits on, then runs the queue loop until interrupted.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ServiceThreadTask extends BaseTask {
    final ServiceBase owner;
    final CountDownLatch threadConditionLatch;

    ServiceThreadTask(ServiceBase owner, CountDownLatch countDownLatch) {
        this.owner = owner;
        threadConditionLatch = countDownLatch;
    }

    @Override
    public void run() {
        owner.threadId = Thread.currentThread().getId();
        owner.started = true;
        threadConditionLatch.countDown();
        owner.loop();
    }
}
