package com.apptimize;

class StartListenerTask extends BaseTask {
    final ExperimentManager owner;

    StartListenerTask(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        InvocationProxy.execute(ExperimentManager.TAG, new ListenerDispatchTask(this));
    }
}
