package com.apptimize;

class StartNotifyTask extends BaseTask {
    final CompletionChain owner;

    StartNotifyTask(CompletionChain owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        InvocationProxy.execute(CompletionChain.TAG, new StartCallbackRunTask(this));
    }
}
