package com.apptimize;

class ResetTask extends BaseTask {
    final EventUploadManager this$1;

    ResetTask(EventUploadManager owner) {
        this$1 = owner;
    }

    @Override
    public void run() {
        this$1.ensureHandler();
        this$1.loadState();
    }
}
