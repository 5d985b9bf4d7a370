package com.apptimize;

class LoadStateTask extends BaseTask {
    final EventUploadManager owner;

    LoadStateTask(EventUploadManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.ensureHandler();
        owner.loadState();
    }
}
