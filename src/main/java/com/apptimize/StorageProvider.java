/*
 * Wraps one DatabaseHelper per named store and exposes it through two views, DataStore for the
 * data and StorageStartup for reset, plus one-shot string reads and writes on its key/value table.
 * readString and writeString each open their own transaction, mark it successful only after the
 * operation returns, and end it in a finally block, so a read or write that throws is never
 * committed.
 */
package com.apptimize;

import android.content.Context;

/**
 * One SQLite store of the SDK (events and key/value entries), opened by file name.
 */
public class StorageProvider {
    private final DatabaseHelper helper;

    public StorageProvider(Context context, String name) {
        this.helper = new DatabaseHelper(context, name);
    }

    /**
     * Both getters return the same helper, so the data view and reset act on one database.
     */
    public DataStore getDataStore() {
        return this.helper;
    }

    public StorageStartup getStartup() {
        return this.helper;
    }

    /** The string stored under that key, read in a transaction of its own; null if none. */
    String readString(String key) {
        StoreTransaction transaction = this.helper.beginTransaction();
        try {
            String value = transaction.queryString(key);
            transaction.markSuccessful();
            return value;
        } finally {
            transaction.end();
        }
    }

    /** Stores the string under that key, in a transaction of its own. */
    void writeString(String key, String value) {
        StoreTransaction transaction = this.helper.beginTransaction();
        try {
            transaction.putString(key, value);
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }
}
