/*
 * Wraps one Condition under a condition key. fromJson throws JSONException when the key is
 * missing, while toJson always writes it.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a condition group.
 */
class ConditionHolder {
    final Condition condition;

    ConditionHolder(Condition condition) {
        this.condition = condition;
    }

    static ConditionHolder fromJson(JSONObject json, ApptimizeInstance instance) throws JSONException {
        return new ConditionHolder(Condition.fromJson(json.getJSONObject("condition"), instance));
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("condition", this.condition.toJson());
        return json;
    }
}
