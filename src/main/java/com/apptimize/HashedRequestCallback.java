/*
 * Relays the outcome of a JSON request to a ConfigFetcher, passing along the hash this callback
 * was created with and updating a shared AtomicBoolean. The success, retry and completion
 * callbacks set that flag to true before delegating. Failure delegates without touching it, so the
 * flag keeps whatever value it already had.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class HashedRequestCallback implements ResponseCallback<JSONObject> {
    final ConfigFetcher configFetcher;
    final AtomicBoolean success;
    final String urlsHash;

    HashedRequestCallback(ConfigFetcher configFetcher, AtomicBoolean success, String urlsHash) {
        this.configFetcher = configFetcher;
        this.success = success;
        this.urlsHash = urlsHash;
    }

    @Override
    public void onSuccess(JSONObject result, HttpURLConnection connection) {
        success.set(true);
        configFetcher.handleResponse(result, connection, urlsHash);
    }

    @Override
    public void onFailure() {
        configFetcher.handleFailure();
    }

    @Override
    public void onRetry() {
        success.set(true);
        configFetcher.handleRetry();
    }

    @Override
    public void onComplete() {
        success.set(true);
        configFetcher.handleComplete();
    }
}
