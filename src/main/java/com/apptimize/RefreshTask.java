/*
 * When executed, asks the view tracker to run its refresh.
 */
package com.apptimize;

class RefreshTask extends BaseTask {

    final ViewTracker tracker;

    RefreshTask(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.refresh();
    }
}
