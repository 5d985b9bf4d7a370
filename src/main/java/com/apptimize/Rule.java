/*
 * Reads a rule from JSON, writes it back, and turns its baseline into an experiment state.
 * fromJson parses each listed node and the optional root through ConditionNode.fromJson. toJson
 * writes the same field names, so a rule parsed and written again keeps its fields. getBaseline
 * chooses a test or a variable state by whether a method is set.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One test or variable of a rule set: its key, its baseline (the variant method or the default value the app keeps
 * when no variant is assigned), and its condition tree.
 */
public class Rule {
    private final String key;
    private final String method;
    private final String valueType;
    private final Object defaultValue;
    private final List<ConditionNode> nodes;
    private final ConditionNode rootNode;

    private Rule(String key, String method, String valueType, Object defaultValue, List<ConditionNode> nodes, ConditionNode rootNode) {
        this.key = key;
        this.method = method;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
        // The node list is wrapped read-only, so callers of getNodes cannot change it.
        this.nodes = Collections.unmodifiableList(nodes);
        this.rootNode = rootNode;
    }

    public static Rule fromJson(JSONObject json, ApptimizeInstance instance) throws JSONException {
        String key = json.getString("key");
        // getString throws JSONException when key is missing; an empty key is rejected separately,
        // with InvalidConfigException.
        if ("".equals(key)) {
            throw new InvalidConfigException("Rule without key");
        }
        List<ConditionNode> nodes = new ArrayList<ConditionNode>();
        JSONArray array = json.optJSONArray("nodes");
        // A missing or non-array nodes field gives an empty list; the node order is kept for
        // toJson.
        for (int i = 0; array != null && i != array.length(); ++i) {
            nodes.add(ConditionNode.fromJson(array.getJSONObject(i), instance));
        }
        JSONObject root = json.optJSONObject("root");
        // Absent method and valueType stay null, and opt gives null for a missing default; root
        // stays null unless the field holds a JSON object.
        return new Rule(key, json.optString("method", null), json.optString("valueType", null), json.opt("default"), nodes,
                root == null ? null : ConditionNode.fromJson(root, instance));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("key", this.key);
        // putOpt skips null values, so optional fields that were absent on input stay absent on
        // output.
        json.putOpt("method", this.method);
        json.putOpt("valueType", this.valueType);
        json.putOpt("default", this.defaultValue);
        JSONArray array = new JSONArray();
        for (ConditionNode node : this.nodes) {
            array.put(node.toJson());
        }
        // Nodes is always written, as an empty array when the rule has none.
        json.put("nodes", array);
        if (this.rootNode != null) {
            json.put("root", this.rootNode.toJson());
        }
        return json;
    }

    public String getKey() {
        return this.key;
    }

    public Iterable<ConditionNode> getNodes() {
        return this.nodes;
    }

    public ConditionNode getRootNode() {
        return this.rootNode;
    }

    /** The state of the key when no variant is assigned: a test runs its baseline, a variable keeps its default. */
    ExperimentState getBaseline() {
        // Any non-null method, even an empty one, makes the baseline a test; without one it is a
        // variable with a null second argument.
        if (this.method != null) {
            return new TestExperiment(this.key, this.method, true, this.valueType, this.defaultValue);
        }
        return new VariableExperiment(this.key, null, true, this.valueType, this.defaultValue);
    }
}
