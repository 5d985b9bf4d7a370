/*
 * Reads a user attribute by a dotted path through nested attribute maps.
 */
package com.apptimize;

import java.util.Map;

/**
 * A user attribute, named by a dotted path that leads through nested maps of the attributes.
 */
class NestedValueSource extends ValueSource {
    NestedValueSource(String path, ApptimizeInstance instance) {
        super(RuleCondition.STRINGS[18], path);
    }

    @Override
    Object resolve(TargetingContext context) {
        Map<String, Object> attributes = context.getAttributeReader().read();
        // An attribute whose key literally contains the dots wins over the nested lookup.
        if (attributes.containsKey(this.text)) {
            return attributes.get(this.text);
        }
        // The path is split on literal dots. For "a.b.c", the value is taken from "a", then "b"
        // within that map, then "c" within the next; a non-map or missing value along the way
        // gives null.
        String[] parts = this.text.split("\\.");
        Object value = attributes.get(parts[0]);
        for (int i = 1; i < parts.length && value != null; i++) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(parts[i]) : null;
        }
        return value;
    }
}
