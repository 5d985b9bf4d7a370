/*
 * Base type of bucketing rules; fromJson picks the concrete rule from the shape of the JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bucketing rule of an experiment config: what is hashed into the user's bucket.
 */
public abstract class BaseAction {
    public abstract JSONObject toJson() throws JSONException;

    public static BaseAction fromJson(JSONObject json) throws JSONException {
        // Checked first: JSON carrying the InputBytesRule type becomes a fresh rule, and its other
        // fields are not read. A missing type key reads as null and does not match.
        if (InputBytesRule.TYPE.equals(json.optString(InputBytesRule.TYPE_KEY, null))) {
            return new InputBytesRule();
        }
        if (NamedValueJson.isNamedValue(json)) {
            return NamedValueJson.parse(json);
        }
        // JSON that matches neither form fails, with the JSON text in the message.
        throw new JSONException("Unknown bucketing rule " + json);
    }
}
