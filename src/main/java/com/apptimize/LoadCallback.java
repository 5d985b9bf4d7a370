/*
 * Response handler for the keys request. A success hands the parsed key set to the request task's
 * loader. The failure, retry and not-modified outcomes leave the loader untouched and only log.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.Set;

class LoadCallback implements ResponseCallback<Set<String>> {
    final UrlRequestTask owner;

    LoadCallback(UrlRequestTask owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Set<String> result, HttpURLConnection connection) {
        owner.loader.setKeys(result);
    }

    @Override
    public void onFailure() {
        ApptimizeLog.warning(ResourceLoader.TAG, "Keys not loaded");
    }

    @Override
    public void onRetry() {
        ApptimizeLog.debug(ResourceLoader.TAG, "Network off, keys not loaded");
    }

    @Override
    public void onComplete() {
        ApptimizeLog.debug(ResourceLoader.TAG, "Keys not modified");
    }
}
