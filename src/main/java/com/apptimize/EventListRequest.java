/*
 * A batch-type request named items whose value is a list of ExperimentItem. Instances come only
 * from create, and setItems returns this for chaining.
 */
package com.apptimize;

import java.util.List;

/**
 * A list of collected items.
 */
public class EventListRequest extends ServerRequest<Void, List<ExperimentItem>> {
    private EventListRequest() {
        super("items", RequestType.BATCH);
    }

    public static EventListRequest create() {
        return new EventListRequest();
    }

    public EventListRequest setItems(List<ExperimentItem> items) {
        this.value = items;
        return this;
    }
}
