package com.apptimize;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingRecord implements Serializable {
    private final long startTime;
    private final long endTime;
    private final long duration;
    TimingRecord(long startTime, long endTime, long duration) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
    }

    JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("", startTime);
        result.put("", endTime);
        result.put("", duration);
        return result;
    }

    long getKey() {
        return startTime;
    }

    long getStartTime() {
        return startTime;
    }

    long getEndTime() {
        return endTime;
    }

    long getDuration() {
        return duration;
    }
}
