/*
 * Second step of an activity post: it calls the scheduler's processActivity with the activity
 * saved by its parent task.
 */
package com.apptimize;

class ActivityRetryTask extends BaseTask {

    final ActivityPostTask parent;

    ActivityRetryTask(ActivityPostTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.scheduler.processActivity(parent.expectedActivity);
    }
}
