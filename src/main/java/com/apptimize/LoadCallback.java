package com.apptimize;

import java.net.HttpURLConnection;
import java.util.Set;

class LoadCallback implements ResponseCallback<Set<String>> {
    final UrlRequestTask this$0;

    LoadCallback(UrlRequestTask owner) {
        this$0 = owner;
    }

    @Override
    public void onSuccess(Set<String> result, HttpURLConnection connection) {
        this$0.loader.setKeys(result);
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
