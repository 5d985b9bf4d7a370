/*
 * Carries the options and wait reason for a metadata wait and, when run, schedules an
 * AwaitMetaDataTask that reads both back from this object.
 */
package com.apptimize;

final class MetaDataUpdateTask extends BaseTask {
    final ApptimizeOptions options;
    final WaitReason reason;
    
    MetaDataUpdateTask(ApptimizeOptions options, WaitReason reason) {
        this.options = options;
        this.reason = reason;
    }

    @Override
    public void run() {
        ServiceBase.execute(new AwaitMetaDataTask(this));
    }
}
