package com.apptimize;

class StartCallback extends BaseTask {
    final ExperimentManager owner;

    StartCallback(ExperimentManager owner) {
        this.owner = owner;
    }

    /** The stored state is restored (or there was none): uploads what is pending. */
    @Override
    public void run() {
        if (!owner.shutdown) {
            owner.uploader.start();
        }
    }
}
