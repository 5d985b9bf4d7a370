package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Puts stored entries into the event log.
 */
class SyncCallback {
    final EventCache this$0;

    SyncCallback(EventCache owner) {
        this$0 = owner;
    }

    void onLoaded(JSONArray entries) throws JSONException {
        this$0.loadEntries(entries);
    }
}
