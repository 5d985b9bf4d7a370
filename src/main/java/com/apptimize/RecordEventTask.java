/*
 * Task that passes one event and its flush mode to the upload manager, calling ensureHandler first
 * so the handler exists before processEvent runs.
 */
package com.apptimize;

class RecordEventTask extends BaseTask {
    final ServerRequest<?, ?> evt;
    final FlushMode check;
    final EventUploadManager owner;

    RecordEventTask(EventUploadManager owner, ServerRequest<?, ?> evt, FlushMode check) {
        this.owner = owner;
        this.evt = evt;
        this.check = check;
    }

    @Override
    public void run() {
        owner.ensureHandler();
        owner.processEvent(evt, check);
    }
}
