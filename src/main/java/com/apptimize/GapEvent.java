/*
 * Batch request named "gap" that reuses ServerRequest's key and value for the gap's start and end,
 * and adds before and after timestamps and an offset as extra JSON fields. Only the two gap
 * setters return this for chaining.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records that the clock went back: the span [gapStart, gapEnd] of event times is not covered.
 */
public class GapEvent extends ServerRequest<Long, Long> {
    GapEvent() {
        super("gap", RequestType.BATCH);
    }

    /**
     * A field that is never set stays 0 and is still written by writeFields.
     */
    private long beforeTimestamp;
    private long afterTimestamp;
    private long offset;

    public void setBeforeTimestamp(long beforeTimestamp) {
        this.beforeTimestamp = beforeTimestamp;
    }

    public void setAfterTimestamp(long afterTimestamp) {
        this.afterTimestamp = afterTimestamp;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public GapEvent setGapStart(long gapStart) {
        this.key = gapStart;
        return this;
    }

    public GapEvent setGapEnd(long gapEnd) {
        this.value = gapEnd;
        return this;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put("beforeTimestamp", this.beforeTimestamp);
        json.put("afterTimestamp", this.afterTimestamp);
        json.put("offset", this.offset);
    }
}
