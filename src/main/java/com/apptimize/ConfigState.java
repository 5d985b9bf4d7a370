/*
 * Converts a config state to JSON and back. The payload is written through its own toJson and read
 * back as a TestSource. Optional fields are written only when non-null. Each with* copy keeps
 * every field but the one it replaces. The active id set is copied both when it comes in and when
 * it goes out.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config state the SDK runs on: the payload, where and when it came from, and the forced active tests.
 * Immutable; the with* methods give changed copies.
 */
public class ConfigState {
    private final ImageRequest payload;
    private final Long stateId;
    private final Set<Long> activeIds;
    private final long timestamp;
    private final String etag;
    private final String urlHash;

    public ConfigState(ImageRequest payload, Long stateId, Set<Long> activeIds, long timestamp, String etag, String urlHash) {
        this.payload = payload;
        this.stateId = stateId;
        // Copying before wrapping detaches the stored set from the caller's set; a null set throws
        // NullPointerException here.
        this.activeIds = Collections.unmodifiableSet(new HashSet<>(activeIds));
        this.timestamp = timestamp;
        this.etag = etag;
        this.urlHash = urlHash;
    }

    public static ConfigState fromJson(JSONObject json, ApptimizeInstance instance) throws JSONException {
        Set<Long> ids = new HashSet<>();
        JSONArray array = json.optJSONArray("activeIds");
        for (int i = 0; array != null && i != array.length(); ++i) {
            ids.add(array.getLong(i));
        }
        // Checking has before getLong keeps a missing stateId null instead of 0, so absent and
        // zero stay distinct.
        Long stateId = json.has("stateId") ? Long.valueOf(json.getLong("stateId")) : null;
        // The payload always comes back as a TestSource, whatever ImageRequest type was written. A
        // missing timestamp becomes 0 and a missing etag or urlHash becomes null.
        return new ConfigState(TestSource.fromJson(json.getJSONObject("payload"), instance), stateId, ids,
                json.optLong("timestamp", 0L), json.optString("etag", null), json.optString("urlHash", null));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("payload", this.payload.toJson());
        // putOpt skips null values, so a null stateId, etag or urlHash leaves its key out and
        // fromJson restores null.
        json.putOpt("stateId", this.stateId);
        json.put("activeIds", new JSONArray(this.activeIds));
        json.put("timestamp", this.timestamp);
        json.putOpt("etag", this.etag);
        json.putOpt("urlHash", this.urlHash);
        return json;
    }

    public ConfigState withActiveTests(Set<Long> ids) {
        return new ConfigState(this.payload, this.stateId, ids, this.timestamp, this.etag, this.urlHash);
    }

    public ConfigState withTimestamp(long time) {
        return new ConfigState(this.payload, this.stateId, this.activeIds, time, this.etag, this.urlHash);
    }

    public ImageRequest getPayload() {
        return this.payload;
    }

    public Long getStateId() {
        return this.stateId;
    }

    public Set<Long> getActiveIds() {
        // Returns a fresh mutable copy on each call; changing it does not touch this state.
        return new HashSet<>(this.activeIds);
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getEtag() {
        return this.etag;
    }

    public String getUrlHash() {
        return this.urlHash;
    }
}
