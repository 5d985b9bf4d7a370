/*
 * Builds a batch "metric" request whose key is the metric's name and whose value is its data map.
 * The setters return this so calls can be chained.
 */
package com.apptimize;

import java.util.Map;

/**
 * A named set of metric data.
 */
public class MetricRequest extends ServerRequest<String, Map<String, Object>> {
    private MetricRequest() {
        // Fixes the request's name and sends it as part of a batch.
        super("metric", RequestType.BATCH);
    }

    public static MetricRequest create() {
        return new MetricRequest();
    }

    public MetricRequest setName(String name) {
        // The name is stored as the request's key.
        this.key = name;
        return this;
    }

    public MetricRequest setData(Map<String, Object> data) {
        // The data map is stored as the request's value.
        this.value = data;
        return this;
    }
}
