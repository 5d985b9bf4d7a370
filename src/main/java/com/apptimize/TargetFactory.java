/*
 * Builds an ExperimentItem from a map of the class name, a kind (activity, fragment or item) and,
 * when one is given, a position.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the path element that names a node of the view tree: its class, its kind and its position
 * among its siblings (or in its adapter).
 */
class TargetFactory {
    static final String CLASS = "class";
    static final String KIND = "kind";
    static final String POSITION = "position";

    static final String ACTIVITY = "activity";
    static final String FRAGMENT = "fragment";
    static final String ITEM = "item";

    private TargetFactory() {
    }

    static ExperimentItem create(Class<?> type, String kind, Integer position) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(CLASS, type.getName());
        map.put(KIND, kind);
        // A null position leaves the key out of the map rather than storing null.
        if (position != null) {
            map.put(POSITION, position);
        }
        return new ExperimentItem(map);
    }
}
