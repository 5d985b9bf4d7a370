package com.apptimize;

class StartListenerTask extends BaseTask {
    final ExperimentManager this$0;

    StartListenerTask(ExperimentManager owner) {
        this$0 = owner;
    }

    @Override
    public void run() {
        InvocationProxy.execute(ExperimentManager.TAG, new ListenerDispatchTask(this));
    }
}
