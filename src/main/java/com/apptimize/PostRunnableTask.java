/*
 * Defers the wrapped task: when run, it passes a RunnableTask built around this object to
 * InvocationProxy under the activity scheduler's tag.
 */
package com.apptimize;

class PostRunnableTask extends BaseTask {

    final ActivityScheduler scheduler;
    final BaseTask runnable;

    PostRunnableTask(ActivityScheduler scheduler, BaseTask runnable) {
        this.scheduler = scheduler;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        InvocationProxy.execute(ActivityScheduler.TAG, new RunnableTask(this));
    }
}
