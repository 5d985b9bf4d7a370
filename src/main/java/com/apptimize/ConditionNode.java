/*
 * Base of the condition tree. Parsing always produces a ConditionGroup, the only node type
 * fromJson builds.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node of a rule's condition tree.
 */
abstract class ConditionNode {
    static boolean stopEarly;

    abstract JSONObject toJson() throws JSONException;

    static ConditionNode fromJson(JSONObject json, ApptimizeInstance instance) throws JSONException {
        return ConditionGroup.fromJson(json, instance);
    }
}
