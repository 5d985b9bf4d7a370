/*
 * Options holder whose only field the constructor fixes to true.
 */
package com.apptimize;

/**
 * How {@link ExperimentItem#compare} matches values: by default a value matches when both print the same.
 */
class ComparisonOptions {
    final boolean compareAsStrings;

    ComparisonOptions() {
        this.compareAsStrings = true;
    }
}
