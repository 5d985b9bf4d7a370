/*
 * Keeps the enabled keys as a map to TRUE, guarded by the object's lock; setFlags replaces the
 * whole set and getFlags hands out copies.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** The keys the current config enables, as flags for targeting. */
public class FeatureFlagStore {
    private final Map<String, Boolean> flags = new HashMap<>();

    /**
     * A copy lets callers read or change the map without holding the lock and without seeing later
     * setFlags calls.
     */
    public synchronized Map<String, Boolean> getFlags() {
        return new HashMap<>(this.flags);
    }

    public synchronized void setFlags(Set<String> enabledKeys) {
        // Clearing first drops keys missing from the new set, and duplicates collapse into one
        // entry: {a, b} followed by {b} leaves only b.
        this.flags.clear();
        for (String key : enabledKeys) {
            this.flags.put(key, Boolean.TRUE);
        }
    }
}
