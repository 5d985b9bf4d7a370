/*
 * When run, hands an ActivityRetryTask built around this object to InvocationProxy under the
 * scheduler's tag. That task later asks the scheduler to process the activity captured here.
 */
package com.apptimize;

import android.app.Activity;

class ActivityPostTask extends BaseTask {

    final ActivityScheduler scheduler;
    final Activity expectedActivity;

    ActivityPostTask(ActivityScheduler scheduler, Activity expectedActivity) {
        this.scheduler = scheduler;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        InvocationProxy.execute(ActivityScheduler.TAG, new ActivityRetryTask(this));
    }
}
