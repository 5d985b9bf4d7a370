package com.apptimize;

import java.util.HashMap;

/** The one attribute that ExperimentManager.setAttribute sets, as the map updateAttributes takes. */
class SingleAttributeMap extends HashMap<String, Object> {
    final ExperimentManager owner;

    SingleAttributeMap(ExperimentManager owner, String key, Object value) {
        this.owner = owner;
        put(key, value);
    }
}
