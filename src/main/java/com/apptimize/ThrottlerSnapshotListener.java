/*
 * Parses a stored JSON participation record into an ExperimentIdMap and swaps it into the owning
 * EventThrottler's throttle field while holding the throttler's lock.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts a stored participation record into the throttler.
 */
class ThrottlerSnapshotListener {
    final EventThrottler owner;

    ThrottlerSnapshotListener(EventThrottler owner) {
        this.owner = owner;
    }

    void onSnapshot(JSONObject json) throws JSONException {
        // Parsing happens before the lock is taken, so a JSONException leaves the current throttle
        // unchanged.
        ExperimentIdMap restored = ExperimentIdMap.fromJson(json);
        synchronized (owner) {
            owner.throttle = restored;
        }
    }
}
