/*
 * Parsed form of one server assignment, keeping the variant both as a Variant and as the raw JSON
 * it came from.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The variant the server assigned this device for one test or variable key.
 */
public class Assignment {
    final String experimentKey;
    final Variant variant;
    final JSONObject variantJson;

    Assignment(String experimentKey, Variant variant, JSONObject variantJson) {
        this.experimentKey = experimentKey;
        this.variant = variant;
        this.variantJson = variantJson;
    }

    /**
     * Throws JSONException when variant or experimentKey is missing or has the wrong type; the
     * variant is parsed with a null second argument.
     */
    public static Assignment fromJson(JSONObject json) throws JSONException {
        JSONObject variantJson = json.getJSONObject("variant");
        return new Assignment(json.getString("experimentKey"), Variant.fromJson(variantJson, null), variantJson);
    }
}
