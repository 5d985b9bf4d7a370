/*
 * Reads a named string variable by running a DefaultedStringFetchTask synchronously, handing it
 * this provider and a holder already filled with the default value.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DefaultedStringProvider extends ValueProvider<String> {
    final String defaultValue;
    final String varName;
    final ApptimizeOptions options;

    DefaultedStringProvider(final String defaultValue, final String varName, final ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public String get() {
        // Because the holder is filled with defaultValue first, the default is returned whenever
        // the task leaves it untouched.
        final AtomicReference<String> value = new AtomicReference<>(defaultValue);
        ServiceBase.runSync(new DefaultedStringFetchTask(this, value));
        return value.get();
    }
}
