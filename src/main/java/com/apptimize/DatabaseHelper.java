/*
 * Builds two tables on first open and drops both on any version change, and reset empties them in
 * one transaction. The query and write helpers take the database from the caller, so a
 * DatabaseTransaction can run several of them inside one SQLite transaction. Events are read
 * oldest first by autoincrement id. They are deleted by their sequence and timestamp pair, read
 * from the event JSON through DebugFlags.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SQLite schema of a store: a key/value table and the table of pending events (JSON, in commit order).
 */
public class DatabaseHelper extends SQLiteOpenHelper implements DataStore, StorageStartup {
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    /**
     * Raising VERSION triggers onUpgrade, which drops all stored values and pending events.
     */
    private static final int VERSION = 1;

    private static final String VALUES = "entries";
    private static final String KEY = "key";
    private static final String VALUE = "value";

    private static final String EVENTS = "events";
    private static final String ID = "_id";
    private static final String SEQUENCE = "seq";
    private static final String TIMESTAMP = "ts";
    private static final String BODY = "body";

    public DatabaseHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + VALUES + " (" + KEY + " TEXT PRIMARY KEY, " + VALUE + " TEXT)");
        // AUTOINCREMENT ids never reuse a value, so ordering by id follows insert order even after
        // deletes.
        db.execSQL("CREATE TABLE " + EVENTS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SEQUENCE + " INTEGER NOT NULL, " + TIMESTAMP + " INTEGER NOT NULL, " + BODY + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Data is not migrated: an upgrade throws everything away and starts from an empty schema.
        db.execSQL("DROP TABLE IF EXISTS " + VALUES);
        db.execSQL("DROP TABLE IF EXISTS " + EVENTS);
        onCreate(db);
    }

    @Override
    public StoreTransaction beginTransaction() {
        return new DatabaseTransaction(this);
    }

    @Override
    public void reset() {
        SQLiteDatabase db = getWritableDatabase();
        // Both deletes commit together or not at all; without setTransactionSuccessful,
        // endTransaction rolls back.
        db.beginTransaction();
        try {
            db.delete(VALUES, null, null);
            db.delete(EVENTS, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    String queryString(SQLiteDatabase db, String key) {
        Cursor cursor = db.query(VALUES, new String[] {VALUE}, KEY + " = ?", new String[] {key}, null, null, null);
        try {
            // A missing key gives null, and because key is the primary key at most one row
            // matches.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    void putString(SQLiteDatabase db, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(KEY, key);
        values.put(VALUE, value);
        // CONFLICT_REPLACE turns a write to an existing key into an overwrite instead of a
        // failure.
        db.insertWithOnConflict(VALUES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void remove(SQLiteDatabase db, String key) {
        db.delete(VALUES, KEY + " = ?", new String[] {key});
    }

    List<JSONObject> readAll(SQLiteDatabase db) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        // Rows come oldest first by id. Bodies that fail to parse are skipped, so the list may be
        // shorter than count.
        Cursor cursor = db.query(EVENTS, new String[] {BODY}, null, null, null, null, ID);
        try {
            while (cursor.moveToNext()) {
                JSONObject event = parse(cursor.getString(0));
                if (event != null) {
                    result.add(event);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    int count(SQLiteDatabase db) {
        // Counts every row, including any with an unreadable body.
        return (int) DatabaseUtils.queryNumEntries(db, EVENTS);
    }

    JSONObject readRecord(SQLiteDatabase db) {
        // The newest event by id, limit 1; null when the table is empty or the newest body cannot
        // be parsed.
        Cursor cursor = db.query(EVENTS, new String[] {BODY}, null, null, null, null, ID + " DESC", "1");
        try {
            return cursor.moveToFirst() ? parse(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    void insertRecord(SQLiteDatabase db, JSONObject event) throws JSONException {
        ContentValues values = new ContentValues();
        values.put(SEQUENCE, DebugFlags.getSequenceNumber(event));
        values.put(TIMESTAMP, DebugFlags.getTimestamp(event));
        values.put(BODY, event.toString());
        // insertOrThrow raises SQLException on failure instead of returning -1.
        db.insertOrThrow(EVENTS, null, values);
    }

    void deleteRecord(SQLiteDatabase db, JSONObject event) throws JSONException {
        // Matches on the seq and ts pair, not the id, so every stored row with the same pair is
        // removed.
        db.delete(EVENTS, SEQUENCE + " = ? AND " + TIMESTAMP + " = ?", new String[] {
                String.valueOf(DebugFlags.getSequenceNumber(event)), String.valueOf(DebugFlags.getTimestamp(event))});
    }

    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            // A bad row is logged and skipped but not deleted, so it stays in the table.
            ApptimizeLog.warningWithThrowable(TAG, "Dropping unreadable stored event", e);
            return null;
        }
    }
}
