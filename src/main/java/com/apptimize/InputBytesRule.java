/*
 * Serializes the input-bytes bucketing rule. Its JSON form holds only the type key with the fixed
 * type value, and toString gives that bare type name.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bucketing rule that hashes the user's own bytes (the user id).
 */
public class InputBytesRule extends BaseAction {
    static final String TYPE_KEY = "type";
    static final String TYPE = "input_bytes";

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(TYPE_KEY, TYPE);
        return json;
    }

    @Override
    public String toString() {
        return TYPE;
    }
}
