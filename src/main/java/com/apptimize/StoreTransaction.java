/*
 * Read side of a store transaction, with its writes inherited from SyncListener. A caller begins
 * it, does its reads and writes, calls markSuccessful to commit, and must call end in every case,
 * as StorageProvider does in a finally block.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * A transaction on the SDK's store: reads of the key/value table and of the pending events; the writes are those of
 * {@link SyncListener}. Call {@link #markSuccessful()} to commit and always {@link #end()}.
 */
public interface StoreTransaction extends SyncListener {
    void markSuccessful();

    void end();

    /** The value stored under a key, or null. */
    String queryString(String key);

    /** All pending events, oldest first. */
    List<JSONObject> readAll();

    /** The number of pending events. */
    int count();

    /** The newest pending event, or null. */
    JSONObject readRecord();
}
