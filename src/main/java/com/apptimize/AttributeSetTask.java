package com.apptimize;

import java.util.HashMap;

/** The one attribute that ExperimentManager.setAttribute sets, as the map updateAttributes takes. */
class AttributeSetTask extends HashMap<String, Object> {
    final ExperimentManager this$0;

    AttributeSetTask(ExperimentManager owner, String key, Object value) {
        this$0 = owner;
        put(key, value);
    }
}
