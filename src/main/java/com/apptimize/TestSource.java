/*
 * Parses the server's config: the superclass reads the rule set, and this class keeps each test by
 * id in arrival order, the raw variants array of each test, one flat list of parsed Variant
 * objects across all tests, and the assignments object. toJson rebuilds the tests array from the
 * records plus their stored raw arrays, so the variants are written back exactly as received
 * rather than from the Variant objects.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config the server sends: the rule set, its tests with the variant this device is in, and the assignments of
 * the test and variable keys.
 */
public class TestSource extends RuleSetConfig {
    /**
     * LinkedHashMap keeps the order of the tests array, so toJson writes tests back in that order;
     * a repeated id replaces the earlier record but keeps its first position.
     */
    private final Map<Long, TestRecord> tests = new LinkedHashMap<>();
    private final List<Variant> variants = new ArrayList<>();
    /**
     * Holds each test's variants unparsed; a test without one maps to null, and toJson then leaves
     * its variants key out.
     */
    private final Map<Long, JSONArray> variantArrays = new LinkedHashMap<>();
    private final JSONObject assignments;

    protected TestSource(JSONObject json, ApptimizeInstance instance) throws JSONException {
        super(json, instance);
        JSONArray testArray = json.optJSONArray("tests");
        // A missing tests array leaves every collection empty; the null check sits in the loop
        // condition.
        for (int i = 0; testArray != null && i != testArray.length(); ++i) {
            JSONObject testJson = testArray.getJSONObject(i);
            TestRecord record = TestRecord.fromJson(testJson);
            this.tests.put(record.getId(), record);
            JSONArray variantArray = testJson.optJSONArray("variants");
            this.variantArrays.put(record.getId(), variantArray);
            for (int j = 0; variantArray != null && j != variantArray.length(); ++j) {
                // Variants of all tests go into one list, so with a repeated test id the earlier
                // test's variants stay in the list as well.
                this.variants.add(Variant.fromJson(variantArray.getJSONObject(j), instance));
            }
        }
        this.assignments = json.optJSONObject("assignments");
    }

    public static TestSource fromJson(JSONObject json, ApptimizeInstance instance) throws JSONException {
        return new TestSource(json, instance);
    }

    @Override
    public JSONObject toJson() {
        JSONObject result;
        try {
            result = super.toJson();
            JSONArray testArray = new JSONArray();
            for (TestRecord record : this.tests.values()) {
                JSONObject testJson = record.toJson();
                testJson.putOpt("variants", this.variantArrays.get(record.getId()));
                testArray.put(testJson);
            }
            result.put("tests", testArray);
            result.putOpt("assignments", this.assignments);
        } catch (JSONException e) {
            // JSON errors are turned into an unchecked exception, so callers of toJson need no
            // handler.
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * Returns null for an id that is not in the config.
     */
    public TestRecord findTest(long id) {
        return this.tests.get(id);
    }

    public Iterable<TestRecord> getTests() {
        return Collections.unmodifiableCollection(this.tests.values());
    }

    public List<Variant> getVariants() {
        return Collections.unmodifiableList(this.variants);
    }

    /** The assignments of the test and variable keys to this device, as the server sent them; null if none. */
    public JSONObject getAssignments() {
        return this.assignments;
    }
}
