package com.apptimize;

import java.util.Map;

public interface EventSink {
    void onTimestamp(long timestamp);
    void onEvent(String eid, EventType type, Map<String, Object> params);
}
