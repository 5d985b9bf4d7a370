package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface SyncListener extends BaseListener {
    void putString(String key, String value);

    void remove(String key);

    void onRecords(List<DebugFlags> records);

    void onJsonRecords(List<JSONObject> records);
}
