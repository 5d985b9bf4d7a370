/*
 * Read-only view over an AttributeStore that targeting queries by attribute name.
 */
package com.apptimize;

import java.util.Map;

/**
 * Reads the attributes targeting is evaluated on, by name, from the attribute store.
 */
public class AttributeReader {
    private final AttributeStore store;

    public AttributeReader(AttributeStore store) {
        this.store = store;
    }

    /** A copy of all attributes as they stand now. */
    public Map<String, Object> read() {
        return this.store.getAll();
    }

    /**
     * Each call copies every attribute through getAll; a name present with a null value counts as
     * present, while getAttribute returns null in both cases.
     */
    public boolean hasAttribute(String name) {
        return this.store.getAll().containsKey(name);
    }

    public Object getAttribute(String name) {
        return this.store.getAll().get(name);
    }
}
