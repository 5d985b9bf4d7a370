/*
 * Extends BaseListener with putting and removing strings by key, plus bulk record insertion and
 * deletion.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface SyncListener extends BaseListener {
    void putString(String key, String value);

    void remove(String key);

    void insertRecords(List<DebugFlags> records);

    void deleteRecords(List<JSONObject> records);
}
