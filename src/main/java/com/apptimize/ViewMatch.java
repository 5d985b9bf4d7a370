/*
 * Immutable match state for one change record: the parsed target path, how many of its elements
 * have matched (index), and the sum of their comparison scores (specificity). fromRecord builds
 * the starting state; step returns a new state one element further, or null, so every branch of
 * the view tree can start from the same match.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A change record on its way down the view tree: the target path it names, and how much of it
 * the views passed so far have matched.
 */
class ViewMatch {
    /** Key, in a change record's extras, of the target path: an array of path-element objects. */
    static final String PATH = "path";

    final List<ExperimentItem> path;
    final int index;
    final int specificity;
    final VersionedRecord record;

    ViewMatch(List<ExperimentItem> path, int index, int specificity, VersionedRecord record) {
        this.path = path;
        this.index = index;
        this.specificity = specificity;
        this.record = record;
    }

    /**
     * @return the match at the start of the record's path, or null if the record names no path
     */
    static ViewMatch fromRecord(VersionedRecord record) throws JSONException {
        // Only an AttributeRecord carries extras, so other records never get a match.
        if (!(record instanceof AttributeRecord)) {
            return null;
        }
        JSONObject extras = ((AttributeRecord) record).getExtras();
        JSONArray json = extras == null ? null : extras.optJSONArray(PATH);
        if (json == null) {
            return null;
        }
        List<ExperimentItem> path = new ArrayList<ExperimentItem>();
        for (int i = 0; i < json.length(); i++) {
            // Each path element is a JSON object turned into a map for ExperimentItem; an element
            // that is not an object throws JSONException.
            path.add(new ExperimentItem(toStringMap(JsonUtil.toMap(json.getJSONObject(i)))));
        }
        return new ViewMatch(Collections.unmodifiableList(path), 0, 0, record);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Map<String, Object> toStringMap(Map map) {
        return (Map<String, Object>) map;
    }

    boolean isComplete() {
        return index >= path.size();
    }

    /**
     * @return this match advanced past target, or null if target is not the next element of the path
     */
    ViewMatch step(ExperimentItem target) {
        if (isComplete()) {
            return null;
        }
        int score = path.get(index).compare(target, new ComparisonOptions());
        // A negative score means the target does not match; a score of zero still matches but adds
        // nothing.
        if (score < 0) {
            return null;
        }
        // For example, with path [A, B], step(A) scoring 2 gives index 1 and specificity 2; then
        // step(B) scoring 3 gives index 2 and specificity 5, which is complete.
        return new ViewMatch(path, index + 1, specificity + score, record);
    }
}
