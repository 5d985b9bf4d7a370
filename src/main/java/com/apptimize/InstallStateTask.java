/*
 * Installs a fetched test source through the CompletionChain. Only when that install returns true
 * does it mark the ApplyStateTask as changed and run it at once, on this same thread.
 */
package com.apptimize;

import java.util.Set;

class InstallStateTask extends BaseTask {
    final CompletionChain owner;
    final TestSource source;
    final String urlHash;
    final String etag;
    final Set<Long> activeIds;
    final ApplyStateTask done;

    InstallStateTask(CompletionChain owner, TestSource source, String urlHash, String etag, Set<Long> activeIds, ApplyStateTask done) {
        this.owner = owner;
        this.source = source;
        this.urlHash = urlHash;
        this.etag = etag;
        this.activeIds = activeIds;
        this.done = done;
    }

    @Override
    public void run() {
        if (owner.installSource(source, urlHash, etag, activeIds)) {
            // Set before run() so that the apply step sees this install as a change.
            done.setStateChanged(true);
            done.run();
        }
    }
}
