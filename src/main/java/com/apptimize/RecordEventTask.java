package com.apptimize;

class RecordEventTask extends BaseTask {
    final ServerRequest<?, ?> val$evt;
    final FlushMode val$check;
    final EventUploadManager this$1;

    RecordEventTask(EventUploadManager owner, ServerRequest<?, ?> evt, FlushMode check) {
        this$1 = owner;
        val$evt = evt;
        val$check = check;
    }

    @Override
    public void run() {
        this$1.ensureHandler();
        this$1.processEvent(val$evt, val$check);
    }
}
