/*
 * Runs one activity task against a fixed activity, and reports the start and the end to the global
 * invocation listener when one is set.
 */
package com.apptimize;

import android.app.Activity;

class ActivityTaskRunner extends BaseTask {

    final Activity expectedActivity;
    final ActivityTask taskToRun;
    final ActivityScheduler scheduler;

    ActivityTaskRunner(ActivityScheduler scheduler, ActivityTask taskToRun, Activity expectedActivity) {
        this.scheduler = scheduler;
        this.taskToRun = taskToRun;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        // The finally block still calls onTaskEnd when execute throws, as long as the listener is
        // set at that point, and the exception keeps propagating.
        try {
            if (InvocationListenerHolder.listener != null) {
                InvocationListenerHolder.listener.onTaskStart(taskToRun);
            }

            taskToRun.execute(expectedActivity);
        } finally {
            if(InvocationListenerHolder.listener !=null ) {
                InvocationListenerHolder.listener.onTaskEnd();
            }
        }
    }
}
