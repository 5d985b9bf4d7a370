/*
 * When run, asks the activity scheduler to schedule a ScheduleCallback that carries this task, and
 * with it the image listener.
 */
package com.apptimize;

class ScheduleTask extends BaseTask {

    final ImageListener imageListener;
    final ActivityScheduler scheduler;

    ScheduleTask(ImageListener imageListener, ActivityScheduler scheduler) {
        this.imageListener = imageListener;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.schedule(new ScheduleCallback(this));
    }
}
