/*
 * Reads a named double variable by running a DoubleFetchTask synchronously, handing it this
 * provider and a holder filled with the default.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariableProvider extends ValueProvider<Double>{
    final double defaultValue;
    final String varName;
    final ApptimizeOptions options;

    DoubleVariableProvider(final double defaultValue, final String varName, final ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Double get() {
        // The primitive default is boxed into the holder; if the task stores null, get returns
        // null rather than the default.
        final AtomicReference<Double> value = new AtomicReference<>(defaultValue);
        ServiceBase.runSync(new DoubleFetchTask(this, value));
        return value.get();
    }
}
