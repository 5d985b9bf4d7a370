/*
 * BaseTask that, when run, refreshes the view tracker it reaches through the ApplyChangesTask it
 * holds.
 */
package com.apptimize;

/**
 * Shows the changes just applied on the views of the current screen.
 */
class ApplyChangesCallback extends BaseTask {
    final ApplyChangesTask task;

    ApplyChangesCallback(ApplyChangesTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.tracker.refresh();
    }
}
