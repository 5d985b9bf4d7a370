package com.apptimize;

import java.util.Set;

class InstallStateTask extends BaseTask {
    final CompletionChain this$0;
    final TestSource val$source;
    final String val$urlHash;
    final String val$etag;
    final Set<Long> val$activeIds;
    final ApplyStateTask val$done;

    InstallStateTask(CompletionChain owner, TestSource source, String urlHash, String etag, Set<Long> activeIds, ApplyStateTask done) {
        this$0 = owner;
        val$source = source;
        val$urlHash = urlHash;
        val$etag = etag;
        val$activeIds = activeIds;
        val$done = done;
    }

    @Override
    public void run() {
        if (this$0.installSource(val$source, val$urlHash, val$etag, val$activeIds)) {
            val$done.setStateChanged(true);
            val$done.run();
        }
    }
}
