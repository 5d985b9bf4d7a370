/*
 * Adapter from the session's event sink to the server message handler: each timestamp, and each
 * experiment event with its id, type and parameters, is passed on unchanged.
 */
package com.apptimize;

import java.util.Map;

/**
 * Passes the experiment session's events and timestamps on to the live dashboard connection.
 */
class SessionListener implements EventSink {

    final ServerMessageHandler owner;

    SessionListener(ServerMessageHandler handler) {
        this.owner = handler;
    }

    @Override
    public void onTimestamp(long timestamp) {
        owner.sendTimestampEvent(timestamp);
    }

    @Override
    public void onEvent(String eid, EventType type, Map<String, Object> params) {
        owner.sendExperimentEvent(eid, type, params);
    }
}
