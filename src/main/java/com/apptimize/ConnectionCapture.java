package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

class ConnectionCapture implements ResponseCallback<HttpURLConnection> {
    final HttpApiClient this$0;
    final AtomicReference<HttpURLConnection> val$connection;

    ConnectionCapture(HttpApiClient owner, AtomicReference<HttpURLConnection> connection) {
        this$0 = owner;
        val$connection = connection;
    }

    @Override
    public void onSuccess(HttpURLConnection result, HttpURLConnection connection) {
        val$connection.set(connection);
    }

    @Override
    public void onFailure() {
        val$connection.set(null);
    }

    @Override
    public void onRetry() {
        val$connection.set(null);
    }

    @Override
    public void onComplete() {
        val$connection.set(null);
    }
}
