package com.apptimize;

class ProcessSourceTask extends BaseTask {
    final TestSource val$metaData;
    final String val$urlHash;
    final String val$etag;
    final boolean val$force;
    final ExperimentManager this$0;

    ProcessSourceTask(ExperimentManager owner, TestSource metaData, String urlHash, String etag, boolean force) {
        this$0 = owner;
        val$metaData = metaData;
        val$urlHash = urlHash;
        val$etag = etag;
        val$force = force;
    }

    @Override
    public void run() {
        this$0.processSource(val$metaData, val$urlHash, val$etag, val$force);
    }
}
