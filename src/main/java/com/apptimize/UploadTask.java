package com.apptimize;

class UploadTask extends BaseTask {
    final UploadScheduler owner;
    final boolean post;

    UploadTask(UploadScheduler owner, boolean post) {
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
