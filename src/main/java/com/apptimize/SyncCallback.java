/*
 * Forwards the entries that SyncWorker reads back from storage to the owning EventCache, which
 * loads them into its event log.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Puts stored entries into the event log.
 */
class SyncCallback {
    final EventCache owner;

    SyncCallback(EventCache owner) {
        this.owner = owner;
    }

    void onLoaded(JSONArray entries) throws JSONException {
        owner.loadEntries(entries);
    }
}
