/*
 * Wraps a single list of change strings that is safe to share between threads.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Collects the changes one payload makes.
 */
public class DiffTracker {
    /**
     * CopyOnWriteArrayList lets readers iterate while others add, and each iterator sees a
     * snapshot.
     */
    private final List<String> diff = new CopyOnWriteArrayList<>();

    public static DiffTracker create() {
        return new DiffTracker();
    }

    /** The changes so far. */
    public List<String> getDiff() {
        // Returns the live list, not a copy.
        return this.diff;
    }
}
