/*
 * Immutable pair of a change record's key and local id; the id is boxed and may be null.
 */
package com.apptimize;

/**
 * A change record bound to a view, by the record's key and local id.
 */
class Binding {
    private final String key;
    private final Long localId;

    Binding(String key, Long localId) {
        this.key = key;
        this.localId = localId;
    }

    public String getKey() {
        return key;
    }

    public Long getLocalId() {
        return localId;
    }
}
