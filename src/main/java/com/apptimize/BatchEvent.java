/*
 * Server request recording an acknowledged batch. The first sequence number is held as the
 * request's key and the last as its value, and the server time is written as an extra JSON field.
 * Each setter returns this so that calls chain.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records that the events with sequence numbers [first, last] reached the server, and the server time of the answer (-1 if unknown).
 */
public class BatchEvent extends ServerRequest<Long, Long> implements Event {
    BatchEvent() {
        super("batch", RequestType.BATCH);
    }

    private long serverTime;

    public BatchEvent setServerTime(long serverTime) {
        this.serverTime = serverTime;
        return this;
    }

    public BatchEvent setFirstSequence(long firstSequence) {
        this.key = firstSequence;
        return this;
    }

    public BatchEvent setLastSequence(long lastSequence) {
        this.value = lastSequence;
        return this;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        // Only the server time is written here; the sequence range lives in the inherited key and
        // value.
        json.put("serverTime", this.serverTime);
    }

    /**
     * Double dispatch: the visitor's batch handler decides the result.
     */
    @Override
    public boolean accept(EventVisitor visitor) {
        return visitor.dispatchBatchEvent(this);
    }

    /** A batch holds no variants. */
    @Override
    public java.util.List<Event> copyVariants() {
        return java.util.Collections.emptyList();
    }
}
