/*
 * Size-capped map for concurrent callers: every method locks the cache.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Map of at most maxSize entries; the least recently used entry is dropped first.
 */
class BoundedCache<K, V> {
    private final int maxSize;
    /**
     * Access order (true): get moves an entry to the end, so the iterator's first key is the least
     * recently used.
     */
    private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(16, 0.75f, true);

    BoundedCache(int maxSize) {
        this.maxSize = maxSize;
    }

    synchronized V get(K key) {
        return this.map.get(key);
    }

    synchronized void put(K key, V value) {
        this.map.put(key, value);
        // Example with maxSize 2: put a, put b, get a, put c drops b. Replacing an existing key
        // does not grow the map. With maxSize 0, the entry just added is dropped at once.
        if (this.map.size() > this.maxSize) {
            Iterator<K> eldest = this.map.keySet().iterator();
            eldest.next();
            eldest.remove();
        }
    }
}
