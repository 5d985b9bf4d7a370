/*
 * Task that applies a user token to the upload manager after making sure the manager's handler
 * exists.
 */
package com.apptimize;

class SetTokenTask extends BaseTask {
    final String token;
    final EventUploadManager owner;

    SetTokenTask(EventUploadManager owner, String token) {
        this.owner = owner;
        this.token = token;
    }

    @Override
    public void run() {
        owner.ensureHandler();
        owner.applyToken(token);
    }
}
