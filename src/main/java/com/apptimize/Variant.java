/*
 * Parses one variant from config JSON: its id, optional name, active trigger conditions and
 * pending conditions, and keeps the raw JSON for toJson and for the optional version. As an Event
 * it dispatches to the visitor's variant case and has no child variants. As a payload source it
 * serializes its active or pending conditions, each resolved against a TargetingContext.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One variant of a test as the config describes it.
 */
public class Variant implements VariantEvent, ExperimentPayloadSource {
    private final Long id;
    private final String name;
    private final JSONObject json;
    private final TriggerConditions conditions;
    private final PendingConditions pending;

    private Variant(Long id, String name, JSONObject json, TriggerConditions conditions, PendingConditions pending) {
        this.id = id;
        this.name = name;
        this.json = json;
        this.conditions = conditions;
        this.pending = pending;
    }

    public static Variant fromJson(JSONObject json, ApptimizeInstance instance) throws JSONException {
        // A missing id throws JSONException, while a missing name becomes null; both condition
        // sets are parsed from the same variant object.
        return new Variant(json.getLong("id"), json.optString("name", null), json, TriggerConditions.fromJson(json, instance), PendingConditions.fromJson(json, instance));
    }

    public JSONObject toJson() {
        // Returns the parsed object itself, which getVersion also reads.
        return this.json;
    }

    @Override
    public boolean accept(EventVisitor visitor) {
        return visitor.dispatchVariantEvent(this);
    }

    /** A variant is a leaf: no variants under it. */
    @Override
    public java.util.List<Event> copyVariants() {
        return java.util.Collections.emptyList();
    }

    /** The targeting conditions of the variant. */
    @Override
    public java.util.List<RuleCondition> getActive() {
        return this.conditions.getAll();
    }

    @Override
    public java.util.List<RuleCondition> getPending() {
        return this.pending.getAll();
    }

    @Override
    public Long getVersion() {
        // has is checked first so that a missing version gives null instead of the 0 that optLong
        // would give; a version of 7 gives 7.
        return this.json.has("version") ? Long.valueOf(this.json.optLong("version")) : null;
    }

    /** The targeting conditions with the values they resolve to in the context. */
    @Override
    public org.json.JSONArray buildPayload(TargetingContext targetingContext) throws JSONException {
        return RuleCondition.serializeAll(getActive(), targetingContext);
    }

    /** The pending conditions with the values they resolve to in the context. */
    @Override
    public org.json.JSONArray buildSummary(TargetingContext targetingContext) throws JSONException {
        return RuleCondition.serializeAll(getPending(), targetingContext);
    }

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
