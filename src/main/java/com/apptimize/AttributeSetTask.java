/*
 * A one-entry attribute map that also remembers the ExperimentManager it was made for.
 */
package com.apptimize;

import java.util.HashMap;

/** The one attribute that ExperimentManager.setAttribute sets, as the map updateAttributes takes. */
class AttributeSetTask extends HashMap<String, Object> {
    final ExperimentManager owner;

    /**
     * The instance itself is the map, and it holds exactly the key and value given.
     */
    AttributeSetTask(ExperimentManager owner, String key, Object value) {
        this.owner = owner;
        put(key, value);
    }
}
