package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the throttler's participation record in the SDK's store: at start it hands the stored record to the listeners
 * of {@link #SNAPSHOT_EVENT}, at stop it stores the throttler's record.
 */
class StateSnapshotStore {
    static final String TAG = StateSnapshotStore.class.getSimpleName();
    static final String SNAPSHOT_EVENT = "throttle_snapshot";

    private final EventThrottler owner;
    private final StorageProvider storage;
    private final List<ThrottlerSnapshotListener> listeners = new ArrayList<ThrottlerSnapshotListener>();

    StateSnapshotStore(EventThrottler owner, StorageProvider storage, ApptimizeInstance instance) {
        this.owner = owner;
        this.storage = storage;
    }

    synchronized void addListener(String event, ThrottlerSnapshotListener listener) {
        if (SNAPSHOT_EVENT.equals(event)) {
            this.listeners.add(listener);
        }
    }

    void start() {
        String stored = this.storage.readString(SNAPSHOT_EVENT);
        if (stored == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(stored);
            List<ThrottlerSnapshotListener> current;
            synchronized (this) {
                current = new ArrayList<ThrottlerSnapshotListener>(this.listeners);
            }
            for (ThrottlerSnapshotListener listener : current) {
                listener.onSnapshot(json);
            }
        } catch (JSONException e) {
            ApptimizeLog.warningWithThrowable(TAG, "Stored throttle record unreadable", e);
        }
    }

    void stop() {
        String json;
        synchronized (this.owner) {
            try {
                json = this.owner.throttle.toJson().toString();
            } catch (JSONException e) {
                ApptimizeLog.warningWithThrowable(TAG, SNAPSHOT_EVENT, e);
                return;
            }
        }
        this.storage.writeString(SNAPSHOT_EVENT, json);
    }
}
