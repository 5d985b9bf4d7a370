package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends BaseTask {
    final List val$postedEntries;
    final HttpURLConnection val$httpURLConnection;
    final EventUploadManager this$1;

    PostEntriesTask(EventUploadManager owner, List postedEntries, HttpURLConnection httpURLConnection) {
        this$1 = owner;
        val$postedEntries = postedEntries;
        val$httpURLConnection = httpURLConnection;
    }

    @Override
    public void run() {
        this$1.ensureHandler();
        this$1.storeBatch(val$postedEntries, val$httpURLConnection);
    }
}
