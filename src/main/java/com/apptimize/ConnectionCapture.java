/*
 * Stores the connection from a successful request in a shared reference and clears it on failure,
 * retry or completion. The reference holds a connection only when onSuccess was the last call.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

class ConnectionCapture implements ResponseCallback<HttpURLConnection> {
    final HttpApiClient owner;
    final AtomicReference<HttpURLConnection> connection;

    ConnectionCapture(HttpApiClient owner, AtomicReference<HttpURLConnection> connection) {
        this.owner = owner;
        this.connection = connection;
    }

    @Override
    public void onSuccess(HttpURLConnection result, HttpURLConnection connection) {
        // The parsed result is ignored; only the connection is kept.
        this.connection.set(connection);
    }

    @Override
    public void onFailure() {
        connection.set(null);
    }

    @Override
    public void onRetry() {
        connection.set(null);
    }

    @Override
    public void onComplete() {
        connection.set(null);
    }
}
