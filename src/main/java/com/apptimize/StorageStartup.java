package com.apptimize;

/**
 * Start-up control of a store.
 */
public interface StorageStartup {
    /** Deletes everything the store holds. */
    void reset();
}
