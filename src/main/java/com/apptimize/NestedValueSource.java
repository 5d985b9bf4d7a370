package com.apptimize;

import java.util.Map;

/**
 * A user attribute, named by a dotted path that leads through nested maps of the attributes.
 */
class NestedValueSource extends ValueSource {
    final ApptimizeInstance instance;

    NestedValueSource(String path, ApptimizeInstance instance) {
        super(RuleCondition.STRINGS[18], path);
        this.instance = instance;
    }

    @Override
    Object resolve(TargetingContext context) {
        AttributeReader reader = context.getAttributeReader();
        if (reader.hasAttribute(this.text)) {
            return reader.getAttribute(this.text);
        }
        String[] parts = this.text.split("\\.");
        Object value = reader.getAttribute(parts[0]);
        for (int i = 1; i < parts.length && value != null; i++) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(parts[i]) : null;
        }
        return value;
    }
}
