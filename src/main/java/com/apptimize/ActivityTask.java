/*
 * Contract for work that ActivityScheduler queues and later runs with the activity it was bound
 * to.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Work that must run on the main thread against one particular activity.
 */
interface ActivityTask {
    void execute(Activity activity);
}
