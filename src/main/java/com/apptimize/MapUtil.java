/*
 * Small map helpers. cast copies entries into a LinkedHashMap in the source's iteration order,
 * checking each key's type. equal treats two nulls as equal and null against a map as unequal.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

class MapUtil {

    /** Copies the map with each key cast to keyType; throws ClassCastException if a key is of another type. */
    static <K> Map<K, Object> cast(Map<?, ?> map, Class<K> keyType) {
        Map<K, Object> result = new LinkedHashMap<K, Object>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // A failing cast throws partway through, so no partial map is returned.
            result.put(keyType.cast(entry.getKey()), entry.getValue());
        }
        return result;
    }

    /** Null-safe equality of two maps. */
    static boolean equal(Map<?, ?> a, Map<?, ?> b) {
        return a == null ? b == null : a.equals(b);
    }
}
