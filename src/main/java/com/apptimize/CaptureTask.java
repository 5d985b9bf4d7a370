package com.apptimize;

class CaptureTask extends BaseTask {

    final ImageListener imageListener;
    final ActivityScheduler scheduler;

    CaptureTask(ImageListener imageListener, ActivityScheduler scheduler) {
        this.imageListener = imageListener;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.schedule(new CaptureActivityTask(this));
    }
}
