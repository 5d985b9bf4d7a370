package com.apptimize;

import org.json.JSONException;

/**
 * A participation in an experiment variant.
 */
public class ParticipationRequest extends ServerRequest<Long, ParticipationRecord> {
    private ParticipationRequest() {
        super("participation", RequestType.REALTIME);
    }

    public static ParticipationRequest create() {
        return new ParticipationRequest();
    }

    public ParticipationRequest setKey(long key) {
        this.key = key;
        return this;
    }

    public ParticipationRequest setRecord(ParticipationRecord record) {
        this.value = record;
        return this;
    }

    @Override
    protected Object valueJson() throws JSONException {
        return this.value == null ? null : this.value.toJson();
    }
}
