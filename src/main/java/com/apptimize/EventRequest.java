/*
 * Builds a realtime request named event. setName fills the key, setType records the EventType and
 * setData sets the value map, and each setter returns this so the calls chain after create.
 */
package com.apptimize;

import java.util.Map;

/**
 * An event the app tracked: its name, kind and data.
 */
public class EventRequest extends ServerRequest<String, Map<String, Object>> {
    private EventRequest() {
        super("event", RequestType.REALTIME);
    }

    public static EventRequest create() {
        return new EventRequest();
    }

    public EventRequest setName(String name) {
        this.key = name;
        return this;
    }

    public EventRequest setType(EventType type) {
        setEventType(type);
        return this;
    }

    public EventRequest setData(Map<String, Object> data) {
        this.value = data;
        return this;
    }
}
