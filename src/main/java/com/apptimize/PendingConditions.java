/*
 * Reads and writes the "pending" array of an experiment config as a list of RuleCondition objects.
 * The list is read-only once built.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conditions of an experiment config that are not yet in force (the pending side of {@link CategorizedItems}).
 */
public class PendingConditions {
    static final String KEY = "pending";

    private final List<RuleCondition> all;

    private PendingConditions(List<RuleCondition> all) {
        // The wrapper stops callers of getAll from changing the list; fromJson always passes a
        // list of its own.
        this.all = Collections.unmodifiableList(all);
    }

    static PendingConditions fromJson(JSONObject object, ApptimizeInstance instance) throws JSONException {
        List<RuleCondition> conditions = new ArrayList<RuleCondition>();
        // optJSONArray gives null when the key is missing or is not an array, which leads to an
        // empty list.
        JSONArray array = object.optJSONArray(KEY);
        if (array != null) {
            for (int i = 0; i != array.length(); ++i) {
                // A non-object element makes getJSONObject throw, and then the whole parse fails.
                conditions.add(RuleCondition.fromJson(array.getJSONObject(i), instance));
            }
        }
        return new PendingConditions(conditions);
    }

    void toJson(JSONObject object) throws JSONException {
        // An empty list writes no key, and a missing key reads back as empty, so both round-trip
        // the same.
        if (!this.all.isEmpty()) {
            object.put(KEY, RuleCondition.toJsonArray(this.all));
        }
    }

    List<RuleCondition> getAll() {
        return this.all;
    }
}
