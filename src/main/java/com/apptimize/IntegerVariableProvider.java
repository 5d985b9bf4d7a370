/*
 * Reads a named int variable by running an IntegerFetchTask synchronously with this provider and
 * an AtomicInteger holding the default.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntegerVariableProvider extends ValueProvider<Integer>{
    final int defaultValue;
    final String varName;
    final ApptimizeOptions options;

    IntegerVariableProvider(final int defaultValue, final String varName, final ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Integer get() {
        // An AtomicInteger cannot hold null, so get always returns an int, which is the default
        // when the task sets nothing.
        final AtomicInteger integer = new AtomicInteger(defaultValue);
        ServiceBase.runSync(new IntegerFetchTask(this, integer));
        return integer.get();
    }
}
