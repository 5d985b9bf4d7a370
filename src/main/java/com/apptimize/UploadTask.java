package com.apptimize;

class UploadTask extends BaseTask {
    final StopController this$0;
    final boolean val$post;

    UploadTask(StopController owner, boolean post) {
        this$0 = owner;
        val$post = post;
    }

    @Override
    public void run() {
        if (val$post) {
            ExperimentManager manager = this$0.manager;
            if (manager != null) {
                manager.eventStore.connector.post(new UploadTask(this$0, false));
            }
            return;
        }
        this$0.upload();
    }
}
