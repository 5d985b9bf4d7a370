/*
 * Stores a batch of posted entries together with the connection used to post them, once the upload
 * manager's handler has been ensured.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends BaseTask {
    final List postedEntries;
    final HttpURLConnection httpURLConnection;
    final EventUploadManager owner;

    PostEntriesTask(EventUploadManager owner, List postedEntries, HttpURLConnection httpURLConnection) {
        this.owner = owner;
        this.postedEntries = postedEntries;
        this.httpURLConnection = httpURLConnection;
    }

    @Override
    public void run() {
        // The handler is ensured first, so that storeBatch finds it there.
        owner.ensureHandler();
        owner.storeBatch(postedEntries, httpURLConnection);
    }
}
