package com.apptimize;

class StartCallback extends BaseTask {
    final ExperimentManager this$0;

    StartCallback(ExperimentManager owner) {
        this$0 = owner;
    }

    /** The stored state is restored (or there was none): uploads what is pending. */
    @Override
    public void run() {
        if (!this$0.shutdown) {
            this$0.uploader.start();
        }
    }
}
