/*
 * Builds a batch "results" event. The device id goes in the key, the variant ids go in the value,
 * and the timing records are added as an extra field through writeFields.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The enrolled ids and their variant records, with the device id they belong to.
 */
public class ResultsRequest extends ServerRequest<String, Set<Long>> {
    private List<TimingRecord> records;

    private ResultsRequest() {
        super("results", RequestType.BATCH);
    }

    public static ResultsRequest create() {
        return new ResultsRequest();
    }

    public ResultsRequest setVariantIds(Set<Long> variantIds) {
        this.value = variantIds;
        return this;
    }

    public ResultsRequest setRecords(List<TimingRecord> records) {
        this.records = records;
        return this;
    }

    public ResultsRequest setResultsDeviceId(String deviceId) {
        // This key is separate from the id set with ServerRequest.setDeviceId; toJson writes both,
        // under KEY and under DEVICE_ID.
        this.key = deviceId;
        return this;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put(DebugFlags.RECORDS, DebugFlags.recordsJson(this.records));
    }
}
