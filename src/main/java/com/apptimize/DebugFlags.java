/*
 * Wraps a ServerRequest as a stored event and offers static readers for the JSON form of a stored
 * record. toJson delegates to the wrapped request, while the getters read the fixed keys declared
 * here from a record already in the store. Each getter throws JSONException when its key is
 * missing or holds the wrong type. recordsJson turns a list of TimingRecord into a JSONArray.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A committed event as it is kept in the store, and the readers of the stored form.
 * The static ints are opaque branch flags: they stay 0.
 */
public class DebugFlags {
    public static int mode;
    public static int state;
    public static int debugLevel;

    /**
     * Keys of a stored record's JSON. Readers and writers must agree on these strings: records
     * stored under an older key would make these readers throw JSONException.
     */
    static final String KIND = "kind";
    static final String SEQUENCE = "seq";
    static final String TIMESTAMP = "ts";
    static final String START_TIME = "wallTime";
    static final String END_TIME = "clockTime";
    static final String CLOCK_OFFSET = "clockOffset";
    static final String DEVICE_ID = "deviceId";
    static final String TOKEN = "token";
    static final String EVENT_TYPE = "type";
    static final String ATTRIBUTES = "attrs";
    static final String KEY = "key";
    static final String VALUE = "value";
    static final String RECORDS = "records";

    private final ServerRequest<?, ?> source;

    DebugFlags(ServerRequest<?, ?> source) {
        this.source = source;
    }

    public JSONObject toJson() throws JSONException {
        return this.source.toJson();
    }

    public static long getSequenceNumber(JSONObject record) throws JSONException {
        return record.getLong(SEQUENCE);
    }

    public static long getTimestamp(JSONObject record) throws JSONException {
        return record.getLong(TIMESTAMP);
    }

    /**
     * Copies the attrs object into a fresh HashMap, so callers can change the map without touching
     * the record. Values keep their org.json types, such as a nested JSONObject or
     * JSONObject.NULL.
     */
    public static Map<String, Object> getAttributes(JSONObject record) throws JSONException {
        JSONObject attributes = record.getJSONObject(ATTRIBUTES);
        Map<String, Object> result = new HashMap<String, Object>();
        Iterator<String> keys = attributes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, attributes.get(key));
        }
        return result;
    }

    public static String getToken(JSONObject record) throws JSONException {
        // Both an absent key and an explicit JSON null give null, since isNull is true for either.
        return record.isNull(TOKEN) ? null : record.getString(TOKEN);
    }

    static JSONArray recordsJson(List<TimingRecord> records) throws JSONException {
        JSONArray result = new JSONArray();
        // A null list gives an empty array rather than an exception.
        if (records != null) {
            for (TimingRecord record : records) {
                result.put(record.toJson());
            }
        }
        return result;
    }
}
