/*
 * Holds a test id, variant id and variant index in final fields, and can be serialized by Java or
 * turned into a JSON object; the test id also serves as the record's key.
 */
package com.apptimize;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingRecord implements Serializable {
    private final long testId;
    private final long variantId;
    private final long variantIndex;
    TimingRecord(long testId, long variantId, long variantIndex) {
        this.testId = testId;
        this.variantId = variantId;
        this.variantIndex = variantIndex;
    }

    JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("", testId);
        result.put("", variantId);
        result.put("", variantIndex);
        return result;
    }

    /**
     * The key is the test id, so records of the same test share one key.
     */
    long getKey() {
        return testId;
    }

    long getTestId() {
        return testId;
    }

    long getVariantId() {
        return variantId;
    }

    long getVariantIndex() {
        return variantIndex;
    }
}
