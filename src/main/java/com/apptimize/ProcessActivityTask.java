package com.apptimize;

class ProcessActivityTask extends BaseTask {

    final ActivityPostTask parent;

    ProcessActivityTask(ActivityPostTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.scheduler.processActivity(parent.expectedActivity);
    }
}
