package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

public class DatabaseTransaction implements StoreTransaction {
    protected SQLiteDatabase database;
    final DatabaseHelper owner;

    public DatabaseTransaction(final DatabaseHelper o) {
        owner = o;
        database = owner.getWritableDatabase();
        database.beginTransaction();
    }

    @Override
    public void markSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void end() {
        try {
            database.endTransaction();
        } finally {
            database = null;
        }
    }

    @Override
    public String queryString(final String ttl) {
        return owner.queryString(database, ttl);
    }

    @Override
    public List<JSONObject> readAll() {
        return owner.readAll(database);
    }

    @Override
    public int count() {
        return owner.count(database);
    }

    @Override
    public JSONObject readRecord() {
        return owner.readRecord(database);
    }
}
