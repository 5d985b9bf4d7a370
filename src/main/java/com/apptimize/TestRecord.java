/*
 * Holds one test of the config and converts it to and from JSON: fromJson requires id and name and
 * reads every other key as optional, and toJson writes the optional ones only when they are set.
 * getConfigs turns the variant index into a single Config, so the index decides whether the record
 * yields its variant's settings or a default.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One test of the config and the variant this device is in (index -1: in none).
 */
public class TestRecord {
    private final Long id;
    private final String name;
    private final String group;
    private final String runId;
    private final String variantName;
    private final Long variantId;
    private final int index;
    private final Long startTime;

    public TestRecord(Long id, String name, String group, String runId, String variantName, Long variantId, int index, Long startTime) {
        this.id = id;
        this.name = name;
        this.group = group;
        this.runId = runId;
        this.variantName = variantName;
        this.variantId = variantId;
        this.index = index;
        this.startTime = startTime;
    }

    public static TestRecord fromJson(JSONObject json) throws JSONException {
        // A missing id or name throws JSONException; missing group, runId or variantName become
        // null, missing variantId or startTime become null, and a missing index becomes -1.
        // Example: {"id":5,"name":"t"} gives index -1 and every other field null.
        return new TestRecord(json.getLong("id"), json.getString("name"), json.optString("group", null), json.optString("runId", null),
                json.optString("variantName", null), json.has("variantId") ? Long.valueOf(json.getLong("variantId")) : null,
                json.optInt("index", -1), json.has("startTime") ? Long.valueOf(json.getLong("startTime")) : null);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", this.id);
        json.put("name", this.name);
        // putOpt skips null values, so unset optional fields are written as missing keys and
        // fromJson reads them back as null.
        json.putOpt("group", this.group);
        json.putOpt("runId", this.runId);
        json.putOpt("variantName", this.variantName);
        json.putOpt("variantId", this.variantId);
        // index is always written, -1 included, so a record in no variant reads back with the same
        // index.
        json.put("index", this.index);
        json.putOpt("startTime", this.startTime);
        return json;
    }

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getGroup() {
        return this.group;
    }

    public String getRunId() {
        return this.runId;
    }

    public String getVariantName() {
        return this.variantName;
    }

    public Long getVariantId() {
        return this.variantId;
    }

    /** The settings this record carries: its variant, or a default one when it is in no variant. */
    public java.util.List<Config> getConfigs() {
        // Any negative index selects a DefaultConfig named after the test; zero or more selects a
        // Config built from the variant name. A new list is built on each call.
        return java.util.Collections.singletonList(this.index < 0 ? new DefaultConfig(this.name) : new Config(this.variantName));
    }

    public int getIndex() {
        return this.index;
    }

    public Long getStartTime() {
        return this.startTime;
    }
}
