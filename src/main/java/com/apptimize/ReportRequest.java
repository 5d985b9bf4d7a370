/*
 * Builds a batch "report" event. The priority goes in the key, the variant id set goes in the
 * value, and the timing records are written as an extra field by writeFields, which
 * ServerRequest.toJson calls last.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The experiments a device is enrolled in after a configuration update: the config's priority (or -1), the enrolled
 * ids and their variant records.
 */
public class ReportRequest extends ServerRequest<Integer, Set<Long>> {
    private List<TimingRecord> records;

    private ReportRequest() {
        super("report", RequestType.BATCH);
    }

    public static ReportRequest create() {
        return new ReportRequest();
    }

    public ReportRequest setPriority(int priority) {
        this.key = priority;
        return this;
    }

    public ReportRequest setVariantIds(Set<Long> variantIds) {
        this.value = variantIds;
        return this;
    }

    public ReportRequest setRecords(List<TimingRecord> records) {
        this.records = records;
        return this;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        // Adds the records under DebugFlags.RECORDS next to the common fields;
        // DebugFlags.recordsJson decides how a null list is written.
        json.put(DebugFlags.RECORDS, DebugFlags.recordsJson(this.records));
    }
}
