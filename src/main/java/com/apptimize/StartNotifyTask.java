package com.apptimize;

class StartNotifyTask extends BaseTask {
    final CompletionChain this$0;

    StartNotifyTask(CompletionChain owner) {
        this$0 = owner;
    }

    @Override
    public void run() {
        InvocationProxy.execute(CompletionChain.TAG, new StartCallbackRunTask(this));
    }
}
