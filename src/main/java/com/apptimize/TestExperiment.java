/*
 * Adds the name of the variant method to the ExperimentState fields, which the superclass takes in
 * another order (value type before the default flag).
 */
package com.apptimize;

/**
 * A code-block test: the name of the variant method to run.
 */
public class TestExperiment extends ExperimentState {
    private final String variantMethodName;

    public TestExperiment(String testName, String variantMethodName, boolean usesDefault, Object valueType, Object value) {
        super(testName, valueType, usesDefault, value);
        this.variantMethodName = variantMethodName;
    }

    public String getVariantMethodName() {
        return this.variantMethodName;
    }
}
