/*
 * Supplies a map from long keys to name-value maps by running a MapFetchTask synchronously through
 * ServiceBase with this provider, then returning whatever the task stored.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class AllVariantsProvider extends ValueProvider<Map<Long, Map<String, Object>>> {
    final ApptimizeOptions options;

    AllVariantsProvider(final ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<Long, Map<String, Object>> get() {
        // The holder starts as null, so get returns null if the task stores nothing.
        final AtomicReference<Map<Long, Map<String, Object>>> result = new AtomicReference<>(null);
        ServiceBase.runSync(new MapFetchTask(this, result));
        return result.get();
    }
}
