package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the config state in the SDK's store, under the entry that {@link PayloadParser} reads at start.
 */
public class StateStore {
    private static final String TAG = StateStore.class.getSimpleName();
    private final DataStore database;
    private final ApptimizeInstance instance;

    public StateStore(DataStore database, ApptimizeInstance instance) {
        this.database = database;
        this.instance = instance;
    }

    public synchronized ConfigState load() {
        JSONObject config = PayloadParser.readConfig(this.database);
        if (config == null) {
            return null;
        }
        try {
            return ConfigState.fromJson(config.getJSONObject(PayloadParser.STRINGS[0]), this.instance);
        } catch (JSONException | RuntimeException e) {
            ApptimizeLog.warningWithThrowable(TAG, "Stored state not readable", e);
            return null;
        }
    }

    public synchronized void save(ConfigState state) {
        JSONObject config = PayloadParser.readConfig(this.database);
        write(state, config == null ? null : config.optJSONObject(PayloadParser.STRINGS[8]));
    }

    /** Stores a new state with the assignments it was processed into. */
    public synchronized void write(ConfigState state, JSONObject assignments) {
        StoreTransaction transaction = this.database.beginTransaction();
        try {
            JSONObject config = new JSONObject();
            config.put(PayloadParser.STRINGS[0], state.toJson());
            config.putOpt(PayloadParser.STRINGS[8], assignments);
            transaction.putString(PayloadParser.STRINGS[6], config.toString());
            transaction.markSuccessful();
        } catch (JSONException e) {
            ApptimizeLog.warningWithThrowable(TAG, "State not stored", e);
        } finally {
            transaction.end();
        }
    }
}
