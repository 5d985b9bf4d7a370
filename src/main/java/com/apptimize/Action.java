/*
 * Holds one rule-set action as a key plus a Change, and turns it into JSON and back using the same
 * field names both ways.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action of a rule set: the change it makes under the key of a test or variable.
 */
public class Action {
    final String key;
    final Change change;

    Action(String key, Change change) {
        this.key = key;
        this.change = change;
    }

    public static Action fromJson(JSONObject json) throws JSONException {
        // A missing key becomes null rather than an error, while a missing change object throws
        // JSONException.
        return new Action(json.optString("key", null), Change.fromJson(json.getJSONObject("change")));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips a null key, so an action read without a key is written back without one.
        json.putOpt("key", this.key);
        json.put("change", this.change.toJson());
        return json;
    }
}
