/*
 * Fetches a string by running a PlainStringFetchTask synchronously with this provider, and returns
 * what the task stored, or null if it stored nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class PlainStringProvider extends ValueProvider<String> {

    @Override
    public String get() {
        final AtomicReference<String> value = new AtomicReference<>(null);
        ServiceBase.runSync(new PlainStringFetchTask(this, value));
        return value.get();
    }
}
