/*
 * Reads a holders array into an ordered list of entries, each built by ConditionHolder.fromJson.
 * It writes them back in the same order under the holders key.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node that holds a list of conditions.
 */
class ConditionGroup extends ConditionNode {
    private final List<ConditionHolder> holders;

    ConditionGroup(List<ConditionHolder> holders) {
        // A read-only view: callers reading through getHolders cannot add or remove entries.
        this.holders = Collections.unmodifiableList(holders);
    }

    static ConditionGroup fromJson(JSONObject json, ApptimizeInstance instance) throws JSONException {
        List<ConditionHolder> holders = new ArrayList<ConditionHolder>();
        JSONArray array = json.optJSONArray("holders");
        // A missing holders key yields an empty group rather than an error, but any entry that is
        // not a JSON object throws.
        for (int i = 0; array != null && i != array.length(); ++i) {
            holders.add(ConditionHolder.fromJson(array.getJSONObject(i), instance));
        }
        return new ConditionGroup(holders);
    }

    Iterable<ConditionHolder> getHolders() {
        return this.holders;
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (ConditionHolder holder : this.holders) {
            array.put(holder.toJson());
        }
        JSONObject json = new JSONObject();
        json.put("holders", array);
        return json;
    }
}
