/*
 * Task that, when run, calls onEnterBackground on the ActivityTracker it was made for.
 */
package com.apptimize;

class BackgroundTimeoutTask extends BaseTask {
    final ActivityTracker owner;

    BackgroundTimeoutTask(ActivityTracker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.onEnterBackground();
    }
}
