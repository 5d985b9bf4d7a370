/*
 * Saves and restores the EventCache's log as a JSON array string under the event_log key of the
 * store. stop serialises the owner's log and writes it; run reads the string back, parses it and
 * hands the same array to every registered SyncCallback. Only callbacks registered before run
 * receive the entries.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the event log in the SDK's store: when run it hands the stored entries to the callbacks of {@link #CALLBACK},
 * at stop it stores the log's entries.
 */
class SyncWorker {
    static final String TAG = SyncWorker.class.getSimpleName();
    static final String CALLBACK = "event_log";

    private final EventCache owner;
    private final StorageProvider storage;
    private final List<SyncCallback> callbacks = new ArrayList<SyncCallback>();

    SyncWorker(EventCache owner, StorageProvider storage, ApptimizeInstance instance) {
        this.owner = owner;
        this.storage = storage;
    }

    /**
     * A callback registered under any other key is ignored.
     */
    synchronized void register(String key, SyncCallback callback) {
        if (CALLBACK.equals(key)) {
            this.callbacks.add(callback);
        }
    }

    void run() {
        String stored = this.storage.readString(CALLBACK);
        // Nothing stored under the key means no callback is called.
        if (stored == null) {
            return;
        }
        try {
            JSONArray entries = new JSONArray(stored);
            List<SyncCallback> current;
            synchronized (this) {
                // Copies the list under the lock so callbacks run without holding it and a
                // concurrent register cannot disturb the loop.
                current = new ArrayList<SyncCallback>(this.callbacks);
            }
            for (SyncCallback callback : current) {
                callback.onLoaded(entries);
            }
        } catch (JSONException e) {
            // Unparsable text, or a callback that throws JSONException, is only logged; callbacks
            // after the failing one are skipped.
            ApptimizeLog.warningWithThrowable(TAG, "Stored event log unreadable", e);
        }
    }

    void stop() {
        String json = this.owner.toJsonArray().toString();
        this.storage.writeString(CALLBACK, json);
    }
}
