/*
 * Immutable holder for one key's state: a subclass passes the key, value type, default flag and
 * value to the protected constructor once, and the four getters return them unchanged.
 */
package com.apptimize;

/**
 * The value a test or variable key has for this device: its type, its value, or that the app's default applies.
 */
public abstract class ExperimentState {
    private final String key;
    private final Object valueType;
    private final boolean usesDefault;
    private final Object value;

    /**
     * Only subclasses can create a state, and nothing here checks the arguments, so a null key,
     * type or value is kept as given.
     */
    protected ExperimentState(String key, Object valueType, boolean usesDefault, Object value) {
        this.key = key;
        this.valueType = valueType;
        this.usesDefault = usesDefault;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public Object getValueType() {
        return this.valueType;
    }

    public boolean usesDefaultValue() {
        return this.usesDefault;
    }

    public Object getValue() {
        return this.value;
    }
}
