/*
 * Tracks two maps from long id to timestamp: an active map that is held unmodifiable and only ever
 * replaced whole, and a pending map that is changed in place. fromJson and toJson round-trip both
 * maps through JSON objects keyed by decimal strings. reconcile rebuilds both maps from the
 * current id set, keeping earlier timestamps and stamping new ids with the given time. It returns
 * whether anything changed, so the caller knows to persist. putIfAbsent adds pending entries
 * between reconciles.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentIdMap {
    private Map<Long, Long> activeIds;
    private Map<Long, Long> pendingIds;

    ExperimentIdMap() {
        activeIds = Collections.emptyMap();
        pendingIds = new HashMap<>();
    }

    /**
     * Copies both inputs, so later changes by the caller don't reach this instance.
     */
    private ExperimentIdMap(Map<Long, Long> active, Map<Long, Long> pending) {
        this.activeIds = Collections.unmodifiableMap(new HashMap<>(active));
        this.pendingIds = new HashMap<>(pending);
    }

    static ExperimentIdMap fromJson(JSONObject json) throws JSONException {
        Map<Long, Long> active = parseLongMap(decode(""), json);
        Map<Long, Long> pending = parseLongMap(decode(""), json);

        return new ExperimentIdMap(active, pending);
    }

    /**
     * Every key must parse as a long. For example, the key "abc" throws a JSONException with the
     * key appended to the message.
     */
    private static Map<Long, Long> parseLongMap(String name, JSONObject json) throws JSONException {
        Map<String, Long> map = JsonUtil.getMap(name, json, Long.class);
        Map<Long, Long> longMap = new HashMap<>();

        for (Map.Entry<String, Long> kvp : map.entrySet()) {
            String key = kvp.getKey();
            try {
                longMap.put(Long.parseLong(key), kvp.getValue());
            } catch (NumberFormatException e) {
                throw new JSONException(decode("") + key);
            }
        }

        return longMap;
    }

    synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(decode(""), mapToJson(activeIds));
        json.put(decode(""), mapToJson(pendingIds));

        return json;
    }

    private synchronized JSONObject mapToJson(Map<Long, Long> map) throws JSONException {
        Map<String, Long> stringMap = new HashMap<>();

        for (Map.Entry<Long, Long> kvp : map.entrySet()) {
            // Key 42L becomes "42", which is the form parseLongMap reads back.
            stringMap.put(String.valueOf(kvp.getKey()), kvp.getValue());
        }

        return new JSONObject(stringMap);
    }

    /**
     * Example: active {1:100}, pending {1:90, 2:95}, ids {1,3}, timestamp 200. The result is
     * active {1:100, 3:200} and pending {1:90}; id 2 is dropped and the method returns true. A
     * null id set empties both maps.
     */
    synchronized boolean reconcile(Set<Long> experimentIds, long timestamp) {
        Map<Long, Long> newActive = new HashMap<>();
        Map<Long, Long> newPending = new HashMap<>();

        if (experimentIds != null) {
            for (Long eid : experimentIds) {
                if (activeIds.containsKey(eid)) {
                    newActive.put(eid, activeIds.get(eid));
                } else {
                    // was missing in activeExperimentIds but now it's active
                    newActive.put(eid, timestamp);
                }

                // if it's pending keep the same timestamp
                if (pendingIds.containsKey(eid)) {
                    newPending.put(eid, pendingIds.get(eid));
                }
            }
        }

        boolean saveNeeded = false;

        if (!activeIds.equals(newActive)) {
            // Only create a new immutable map if contents has changed
            activeIds = Collections.unmodifiableMap(newActive);
            saveNeeded = true;
        }

        if (!pendingIds.equals(newPending)) {
            pendingIds = newPending;
            saveNeeded = true;
        }

        return saveNeeded;   // return whether either map was updated
    }

    synchronized boolean putIfAbsent(long eid, long ignored, long timestamp) {
        // Only the first timestamp for an id is kept; it returns true just when an entry was
        // inserted.
        if (!pendingIds.containsKey(eid)) {
            pendingIds.put(eid, timestamp);
            return true;
        }

        return false;
    }

    synchronized boolean containsPending(long eid) {
        return pendingIds.containsKey(eid);
    }

    synchronized Map<Long, Long> getActive() {
        // Safe to return directly: reconcile swaps in a new map rather than mutating this one, so
        // the returned view stays a fixed snapshot.
        return activeIds;
    }

    synchronized Map<Long, Long> getPending() {
        // Copied because putIfAbsent and reconcile change the pending map in place.
        return Collections.unmodifiableMap(new HashMap<>(pendingIds));
    }

    // Strings are stored XOR-encoded with a five-character key.
    private static String decode(String v) {
        char c[] = v.toCharArray();
        for (int i=0; i<c.length; i++) {
            c[i] ^= (i%5 == 0 ? 127 : (i%5 == 1 ? 38 : (i%5 == 2 ? 6 : (i%5 == 3 ? 5 : 79))));
        }
        return new String(c).intern();
    }
}
