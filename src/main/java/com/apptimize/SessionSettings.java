/*
 * Holds a session's value map and a custom flag. applyDefaults and applyCustom switch the flag
 * under the object's lock, and toJson writes both under that same lock, in the shape that fromJson
 * reads.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings of a session: its custom values, and whether the custom values or the defaults are in force.
 */
public class SessionSettings {
    private final Map<String, Object> values;
    private boolean custom;

    SessionSettings(Map<String, Object> values, boolean custom) {
        this.values = values;
        this.custom = custom;
    }

    public static SessionSettings createDefault() {
        return new SessionSettings(new HashMap<String, Object>(), false);
    }

    public static SessionSettings fromJson(JSONObject json) throws JSONException {
        JSONObject values = json.optJSONObject("values");
        Map<String, Object> map = new HashMap<String, Object>();
        if (values != null) {
            // Values pass through JsonUtil.toMap and FileUtils.convertValues into a new HashMap; a
            // missing or non-object values field gives an empty map.
            map.putAll(FileUtils.convertValues(JsonUtil.toMap(values), Object.class));
        }
        // optBoolean gives false when custom is missing, so such JSON loads with the defaults in
        // force.
        return new SessionSettings(map, json.optBoolean("custom"));
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("values", new JSONObject(this.values));
        json.put("custom", this.custom);
        return json;
    }

    public synchronized void applyDefaults() {
        this.custom = false;
    }

    public synchronized void applyCustom() {
        this.custom = true;
    }
}
