/*
 * Builds a realtime participation event: create gives an empty request, and setKey and setRecord
 * fill its long key and its timing record.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * A participation in an experiment variant.
 */
public class RecordRequest extends ServerRequest<Long, TimingRecord> {
    private RecordRequest() {
        super("participation", RequestType.REALTIME);
    }

    public static RecordRequest create() {
        return new RecordRequest();
    }

    public RecordRequest setKey(long key) {
        this.key = key;
        return this;
    }

    public RecordRequest setRecord(TimingRecord record) {
        this.value = record;
        return this;
    }

    @Override
    protected Object valueJson() throws JSONException {
        // A null record gives a null value, which putOpt in ServerRequest.toJson leaves out of the
        // JSON.
        return this.value == null ? null : this.value.toJson();
    }
}
