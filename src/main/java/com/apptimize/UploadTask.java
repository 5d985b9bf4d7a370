/*
 * Runs an upload for its StopController in two hops. With post set, it queues a copy without post
 * on the event store's connector, or queues nothing when the owner has no manager; without post,
 * it calls the owner's upload.
 */
package com.apptimize;

class UploadTask extends BaseTask {
    final StopController owner;
    final boolean post;

    UploadTask(StopController owner, boolean post) {
        this.owner = owner;
        this.post = post;
    }

    @Override
    public void run() {
        if (post) {
            ExperimentManager manager = owner.manager;
            if (manager != null) {
                manager.eventStore.connector.post(new UploadTask(owner, false));
            }
            return;
        }
        owner.upload();
    }
}
