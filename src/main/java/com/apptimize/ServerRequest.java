/*
 * Holds one upload event's fields and writes them as a JSON object. Subclasses fix the kind and
 * request type in their constructors and fill key and value through their own setters; callers set
 * token, device id, sequence number, times and clock offset here. toJson writes the common fields,
 * then the value through valueJson and any extra fields through writeFields, both of which
 * subclasses may override.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event queued for upload: its key and value, the time window it was recorded in, the device and the user token,
 * and the sequence number and timestamp it is given when committed.
 *
 * @param <K> type of the event's key
 * @param <V> type of the event's value
 */
public abstract class ServerRequest<K, V> {
    private final String kind;
    private final RequestType requestType;
    protected K key;
    protected V value;
    private EventType type;
    private Map<String, Object> attributes;
    private String token;
    private String deviceId;
    private long sequenceNumber;
    private long startTime;
    private long endTime;
    private long clockOffset;
    private long adjustedTimestamp;

    protected ServerRequest(String kind, RequestType requestType) {
        this.kind = kind;
        this.requestType = requestType;
    }

    public RequestType getRequestType() {
        return this.requestType;
    }

    public EventType getType() {
        return this.type;
    }

    protected void setEventType(EventType type) {
        this.type = type;
    }

    public Map<String, Object> getAttributes() {
        return this.attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setClockOffset(long clockOffset) {
        this.clockOffset = clockOffset;
    }

    /** Wall-clock time the event was recorded at. */
    public long getTimestamp() {
        // Returns startTime; there is no separate wall-clock field, so setStartTime changes what
        // this reports.
        return this.startTime;
    }

    /** Monotonic clock time the event was recorded at. */
    public long getRecordedTimestamp() {
        // Returns endTime, so the recorded timestamp and getEndTime are always the same value.
        return this.endTime;
    }

    public void setAdjustedTimestamp(long adjustedTimestamp) {
        this.adjustedTimestamp = adjustedTimestamp;
    }

    /** The stored form of this event. */
    public DebugFlags getRecord() {
        // Builds a new DebugFlags from this request on each call.
        return new DebugFlags(this);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Timestamp is written from the adjusted value, while start and end times are written as
        // set; every long field is written, even when left at 0.
        json.put(DebugFlags.KIND, this.kind);
        json.put(DebugFlags.SEQUENCE, this.sequenceNumber);
        json.put(DebugFlags.TIMESTAMP, this.adjustedTimestamp);
        json.put(DebugFlags.START_TIME, this.startTime);
        json.put(DebugFlags.END_TIME, this.endTime);
        json.put(DebugFlags.CLOCK_OFFSET, this.clockOffset);
        // putOpt drops a null device id, token or event type, so those keys are absent rather than
        // null.
        json.putOpt(DebugFlags.DEVICE_ID, this.deviceId);
        json.putOpt(DebugFlags.TOKEN, this.token);
        json.putOpt(DebugFlags.EVENT_TYPE, this.type == null ? null : this.type.name());
        // Attributes are always present, as an empty object when none were set.
        json.put(DebugFlags.ATTRIBUTES, this.attributes == null ? new JSONObject() : new JSONObject(this.attributes));
        json.putOpt(DebugFlags.KEY, JSONObject.wrap(this.key));
        json.putOpt(DebugFlags.VALUE, valueJson());
        // writeFields runs last, so a subclass field with the same name as a common field replaces
        // it.
        writeFields(json);
        return json;
    }

    protected Object valueJson() throws JSONException {
        // JSONObject.wrap converts collections, maps and arrays into their JSON forms, so a
        // Set<Long> value is written as a JSONArray.
        return JSONObject.wrap(this.value);
    }

    /** Adds the fields particular to an event kind. */
    protected void writeFields(JSONObject json) throws JSONException {
    }
}
