/*
 * Carries a source's metadata, hash, etag and force flag to ExperimentManager.processSource, which
 * runs on whatever thread runs this task.
 */
package com.apptimize;

class ProcessSourceTask extends BaseTask {
    final TestSource metaData;
    final String urlHash;
    final String etag;
    final boolean force;
    final ExperimentManager owner;

    ProcessSourceTask(ExperimentManager owner, TestSource metaData, String urlHash, String etag, boolean force) {
        this.owner = owner;
        this.metaData = metaData;
        this.urlHash = urlHash;
        this.etag = etag;
        this.force = force;
    }

    @Override
    public void run() {
        owner.processSource(metaData, urlHash, etag, force);
    }
}
