/*
 * Task that reloads the upload manager's stored state once its handler exists.
 */
package com.apptimize;

class ResetTask extends BaseTask {
    final EventUploadManager owner;

    ResetTask(EventUploadManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.ensureHandler();
        owner.loadState();
    }
}
