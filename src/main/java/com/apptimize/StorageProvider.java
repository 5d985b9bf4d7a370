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

    public DataStore getDataStore() {
        return this.helper;
    }

    public StorageStartup getStartup() {
        return this.helper;
    }
}
