/*
 * Holds an immutable copy of a property map and matches other items against it as a pattern,
 * scoring each match by how many properties agreed. Equality and hashing follow the map, so two
 * items with the same properties are interchangeable as keys. toJson and listToJson turn items
 * into org.json values.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A set of named properties that other property sets are matched against (view targets, event entries).
 */
public class ExperimentItem {
    private final Map<String, Object> properties;

    public ExperimentItem(Map<String, Object> properties) {
        // The map is copied before it is wrapped, so later changes to the caller's map do not
        // reach this item. A null map throws NullPointerException.
        this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(properties));
    }

    public Map<String, Object> getProperties() {
        return this.properties;
    }

    /**
     * Matches the other item against this one as a pattern: every property of this item must be present in the other
     * with an equal value.
     *
     * @return -1 when they do not match, else the number of properties that matched (the specificity)
     */
    public int compare(ExperimentItem other, ComparisonOptions options) {
        // A null item never matches.
        if (other == null) {
            return -1;
        }
        // An empty pattern matches any non-null item with a score of 0.
        int matched = 0;
        for (Map.Entry<String, Object> entry : this.properties.entrySet()) {
            if (!other.properties.containsKey(entry.getKey())) {
                return -1;
            }
            Object expected = entry.getValue();
            Object actual = other.properties.get(entry.getKey());
            boolean same = StringUtil.equal(expected, actual);
            // With compareAsStrings set, values of different types can still match by their text.
            // For example, Integer 3 and String "3" both give "3", so the pattern {id: 3} against
            // {id: "3", x: 1} scores 1.
            if (!same && options.compareAsStrings && expected != null && actual != null) {
                same = expected.toString().equals(actual.toString());
            }
            if (!same) {
                return -1;
            }
            matched++;
        }
        // Extra properties in the other item do not count against it: {a:1, b:2} against {a:1,
        // b:2, c:3} scores 2.
        return matched;
    }

    public JSONObject toJson() {
        return new JSONObject(this.properties);
    }

    public static JSONArray listToJson(List<ExperimentItem> items) {
        JSONArray array = new JSONArray();
        // A null list throws NullPointerException.
        for (ExperimentItem item : items) {
            array.put(item.toJson());
        }
        return array;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExperimentItem && this.properties.equals(((ExperimentItem) o).properties);
    }

    @Override
    public int hashCode() {
        return this.properties.hashCode();
    }

    @Override
    public String toString() {
        return this.properties.toString();
    }
}
