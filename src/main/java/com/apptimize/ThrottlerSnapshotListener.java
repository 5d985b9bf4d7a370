package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts a stored participation record into the throttler.
 */
class ThrottlerSnapshotListener {
    final EventThrottler this$0;

    ThrottlerSnapshotListener(EventThrottler owner) {
        this$0 = owner;
    }

    void onSnapshot(JSONObject json) throws JSONException {
        ExperimentIdMap restored = ExperimentIdMap.fromJson(json);
        synchronized (this$0) {
            this$0.throttle = restored;
        }
    }
}
