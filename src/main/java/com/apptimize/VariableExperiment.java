/*
 * Adds a variant name to the key, value type, default flag and value that the constructor hands to
 * ExperimentState in that order.
 */
package com.apptimize;

/**
 * A dynamic variable's value in the variant this device is in.
 */
public class VariableExperiment extends ExperimentState {
    private final String variantName;

    public VariableExperiment(String key, String variantName, boolean usesDefault, Object valueType, Object value) {
        super(key, valueType, usesDefault, value);
        this.variantName = variantName;
    }

    public String getVariantName() {
        return this.variantName;
    }
}
