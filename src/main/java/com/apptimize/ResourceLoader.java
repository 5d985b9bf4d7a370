/*
 * Keeps one key set that setKeys replaces whole and getKeys reads under the same lock.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads a set of keys from a server address on the SDK's executor and keeps the last set it got.
 */
public class ResourceLoader {
    static final String TAG = ResourceLoader.class.getSimpleName();
    final HttpApiClient client;
    final String url;
    private Set<String> keys = new HashSet<>();

    public ResourceLoader(HttpApiClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public void load() {
        // Returns at once; the fetch runs in a UrlRequestTask on the shared executor, and that
        // task is given this loader.
        ThreadPools.executor.submit(new UrlRequestTask(this));
    }

    synchronized void setKeys(Set<String> keys) {
        // Copies the set, so later changes to the caller's set do not reach the stored keys; a
        // null set throws NullPointerException.
        this.keys = new HashSet<>(keys);
    }

    public synchronized Set<String> getKeys() {
        // Returns a read-only view of the current set; since setKeys replaces the set rather than
        // changing it, an earlier view keeps the old keys.
        return Collections.unmodifiableSet(this.keys);
    }
}
