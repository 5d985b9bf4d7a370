package com.apptimize;

import java.util.Map;

/**
 * Passes the experiment session's events and timestamps on to the live dashboard connection.
 */
class SessionListener implements EventSink {

    final ServerMessageHandler this$0;

    SessionListener(ServerMessageHandler handler, Object unused) {
        this.this$0 = handler;
    }

    @Override
    public void onTimestamp(long timestamp) {
        this$0.sendTimestampEvent(timestamp);
    }

    @Override
    public void onEvent(String eid, EventType type, Map<String, Object> params) {
        this$0.sendExperimentEvent(eid, type, params);
    }
}
