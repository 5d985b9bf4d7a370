package com.apptimize;

class ff extends BaseTask {
    final vs val$metaData;
    final String val$urlHash;
    final String val$etag;
    final boolean val$force;
    final mq this$0;

    ff(mq owner, vs metaData, String urlHash, String etag, boolean force) {
        this$0 = owner;
        val$metaData = metaData;
        val$urlHash = urlHash;
        val$etag = etag;
        val$force = force;
    }

    @Override
    public void run() {
        this$0.b(val$metaData, val$urlHash, val$etag, val$force);
    }
}
