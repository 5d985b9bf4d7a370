/*
 * Fetches a string through a ServerStringFetchTask run synchronously, returning null when the task
 * stores nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ServerStringProvider extends ValueProvider<String> {

    @Override
    public String get() {
        final AtomicReference<String> result = new AtomicReference<>(null);
        ServiceBase.runSync(new ServerStringFetchTask(this, result));
        return result.get();
    }
}
