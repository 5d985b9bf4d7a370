package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface StoreWriter extends BaseListener {
    void putString(String key, String value);

    void remove(String key);

    void insertRecords(List<StoredEvent> records);

    void deleteRecords(List<JSONObject> records);
}
