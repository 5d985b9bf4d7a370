/*
 * Pairs an optional targeting rule with a read-only view of its references, and converts both to
 * and from a JSON object with the keys rule and references.
 */
package com.apptimize;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A targeting condition of a rule together with the change records it needs.
 */
class Condition {
    final RuleCondition rule;
    final Collection<Reference> references;

    Condition(RuleCondition rule, Collection<Reference> references) {
        this.rule = rule;
        // Wraps the caller's collection without copying it, so later changes made through the
        // caller's own reference still show here.
        this.references = Collections.unmodifiableCollection(references);
    }

    static Condition fromJson(JSONObject json, ApptimizeInstance instance) throws JSONException {
        // A missing rule key gives a null rule, and toJson then leaves the key out, so a round
        // trip keeps the absence.
        JSONObject rule = json.optJSONObject("rule");
        return new Condition(rule == null ? null : RuleCondition.fromJson(rule, instance), References.fromJson(json.optJSONArray("references")));
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (this.rule != null) {
            json.put("rule", this.rule.toJson());
        }
        json.put("references", References.toJson(this.references));
        return json;
    }
}
