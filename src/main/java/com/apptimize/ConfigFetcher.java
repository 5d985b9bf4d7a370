/*
 * fetchConfig reads the config address, sends the stored ETag only when the address hash matches,
 * and asks the client to download with a HashedRequestCallback that carries this fetcher, a result
 * flag and the hash. The handle methods take the outcome. handleResponse parses the body into a
 * TestSource for the manager, handleComplete covers a not-modified answer, and failure or retry
 * only log.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Downloads the config (sending the ETag of the current one), and hands a new one to the experiment manager.
 * A config that cannot be read leaves the current state.
 */
public class ConfigFetcher {
    private static final String TAG = ConfigFetcher.class.getSimpleName();
    private final HttpApiClient client;
    private final ExperimentManager manager;
    private final ApptimizeInstance instance;

    public ConfigFetcher(HttpApiClient client, ExperimentManager manager, ApptimizeInstance instance) {
        this.client = client;
        this.manager = manager;
        this.instance = instance;
    }

    /** Downloads the config now; true if the server answered (new config or not modified). */
    public boolean fetchConfig() {
        String url = this.client.settings.getConfigUrl();
        if (url == null) {
            ApptimizeLog.warning(TAG, "No config address");
            return false;
        }
        // The hash ties a stored ETag to the address it came from. After the address changes the
        // hashes differ and no ETag is sent, so a config from another address is never answered as
        // not modified.
        String urlsHash = Integer.toHexString(url.hashCode());
        ConfigState state = this.manager.getCurrentState();
        String eTag = null;
        if (state != null && urlsHash.equals(state.getUrlHash())) {
            eTag = state.getEtag();
        }
        // The result relies on the callback having set the flag by the time client.fetchConfig
        // returns.
        AtomicBoolean success = new AtomicBoolean(false);
        this.client.fetchConfig(url, eTag, new HashedRequestCallback(this, success, urlsHash));
        return success.get();
    }

    void handleResponse(JSONObject result, HttpURLConnection connection, String urlsHash) {
        if (result == null) {
            ApptimizeLog.warning(TAG, "Config not readable");
            return;
        }
        // The crash guard gets every readable body, even one that fails to parse as tests below.
        Apptimize.crashGuard.applyServerConfig(result);
        // The ETag is passed on with the address hash so a later fetch from the same address can
        // send it.
        String eTag = connection.getHeaderField("ETag");
        TestSource source;
        try {
            source = TestSource.fromJson(result, this.instance);
        } catch (Exception e) {
            ApptimizeLog.warningWithThrowable(TAG, "Config rejected", e);
            return;
        }
        this.manager.processSourceAsync(source, urlsHash, eTag, false);
    }

    void handleFailure() {
        ApptimizeLog.warning(TAG, "Config download failed");
    }

    void handleRetry() {
        ApptimizeLog.debug(TAG, "Network off, config not downloaded");
    }

    void handleComplete() {
        ApptimizeLog.debug(TAG, "Config not modified");
        // A not-modified answer keeps the current state and only asks the manager to persist its
        // timestamp.
        this.manager.persistTimestamp();
    }
}
