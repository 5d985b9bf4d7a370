/*
 * Wraps a single SQLite transaction on the helper's writable database and forwards every store
 * operation to DatabaseHelper together with that database. The constructor begins the transaction.
 * markSuccessful must be called before end for the changes to commit, because endTransaction
 * otherwise rolls them back. After end, the database field is null and is passed as null in any
 * later forwarded call.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONException;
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
        // The finally block clears the reference even if endTransaction throws, so a second call
        // to end fails with a NullPointerException instead of ending a transaction twice.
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

    @Override
    public void putString(final String key, final String value) {
        owner.putString(database, key, value);
    }

    @Override
    public void remove(final String key) {
        owner.remove(database, key);
    }

    @Override
    public void insertRecords(final List<DebugFlags> records) {
        // Records are converted and inserted one at a time. A record whose toJson throws is logged
        // and skipped, while the others are still written in the same transaction.
        for (DebugFlags record : records) {
            try {
                owner.insertRecord(database, record.toJson());
            } catch (JSONException e) {
                ApptimizeLog.errorForcedWithThrowable(EventUploader.TAG, "Event not stored", e);
            }
        }
    }

    @Override
    public void deleteRecords(final List<JSONObject> records) {
        // As with inserts, a record that fails with JSONException is logged and skipped without
        // stopping the remaining deletes.
        for (JSONObject record : records) {
            try {
                owner.deleteRecord(database, record);
            } catch (JSONException e) {
                ApptimizeLog.errorForcedWithThrowable(EventUploader.TAG, "Sent event not removed", e);
            }
        }
    }
}
