package com.apptimize;

/**
 * A change record bound to a view, by the record's key and local id.
 */
class Binding {
    private final String name;
    private final Long value;

    Binding(String name, Long value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Long getValue() {
        return value;
    }
}
