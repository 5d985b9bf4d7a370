/*
 * Keeps an insertion-ordered set of event maps, filled either in bulk from a JSON array or one
 * entry at a time. Each entry that is really new is reported, together with an Adler-32 checksum
 * over the whole set, to the bucket built in the constructor. The constructor wires a SyncWorker
 * and its callback, builds the bucket, then calls start, so the worker runs before construction
 * returns. Lifecycle methods flush the process context before stopping the worker or reporting.
 * Methods that touch the set synchronize on the instance.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCache implements LifecycleListener {
    private static final String TAG = EventCache.class.getSimpleName();

    private static final String EVENT_KEY = decode("");

    private LinkedHashSet<Map<String, Object>> entries = new LinkedHashSet();
    private ApptimizeInstance config;
    private SyncWorker worker;
    private EventBucket syncer;

    public EventCache(StorageProvider storage, ApptimizeInstance config) {
        this.worker = new SyncWorker(this, storage, config);
        this.config = config;

        this.worker.register(SyncWorker.CALLBACK, new SyncCallback(this));


        try {

            syncer = new ReflectiveLoader(this)
                    .registerMethod(decode(""), EventCache.class.getDeclaredMethod("", Map.class))
                    .createBucket(config.getProcessContext());
        } catch (NoSuchMethodException exception) {
            ApptimizeLog.errorForcedWithThrowable(TAG, decode(""), exception);
        }

        start();
    }

    /**
     * Replaces the whole set rather than merging into it, and equal maps in the array collapse
     * into one. If any element fails to parse, the exception leaves the previous entries
     * untouched.
     */
    synchronized void loadEntries(JSONArray newEntries) throws JSONException {
        LinkedHashSet<Map<String, Object>> maps = new LinkedHashSet<Map<String, Object>>();

        for (int x=0; x<newEntries.length(); x++) {
            maps.add(MapUtil.cast(JsonUtil.toMap(newEntries.getJSONObject(x)), String.class));
        }

        entries = maps;
    }

    @Override
    public synchronized long getChecksum() {
        Adler32 checksum = new Adler32();
        for (Map<String, Object> entry : entries) {
            CryptoUtil.updateChecksumLong(checksum, CryptoUtil.checksumMap(entry));
        }

        return checksum.getValue();
    }

    @Override
    public void stop() {
        config.getProcessContext().flush();
        worker.stop();
    }

    @Override
    public void reset() {
        // Reports the current checksum alone, with no event attached.
        config.getProcessContext().flush();
        syncer.report(getChecksum());
    }

    @Override
    public synchronized void start() {
        worker.run();
    }

    final synchronized JSONArray toJsonArray() {
        // This local shadows the field, so the loop reads this.entries explicitly.
        JSONArray entries = new JSONArray();
        for (Map<String, Object> entry : this.entries) {
            entries.put(new JSONObject(entry));
        }
        return entries;
    }

    public synchronized void load(JSONObject data) {
        try {
            add(JsonUtil.toMap(data));
        } catch (JSONException exception) {
            // On a parse failure nothing is added; the failure is only logged and counted as a
            // PARSE_ERROR event.
            ApptimizeLog.warning(TAG, decode(""));
            config.getEventLog().trackEvent(EventType.PARSE_ERROR);
        }
    }

    private synchronized void add(Map<Object, Object> data) {
        Map<String, Object> event = MapUtil.cast(data, String.class);
        // The report runs only when the set actually grew, so a duplicate event reports nothing.
        // It runs inside the lock after insertion, so the checksum already includes the new entry.
        if (entries.add(event)) {
            syncer.report(EVENT_KEY, getChecksum(), data);
        }
    }

    public synchronized List<Map<String, Object>> getEntries() {
        // Returns a new list, so callers can't change the set, but the maps in it are the same
        // objects.
        return new ArrayList<Map<String, Object>>(entries);
    }

    // Strings are stored XOR-encoded with a five-character key.
    private static String decode(String v) {
        char c[] = v.toCharArray();
        for (int i=0; i<c.length; i++) {
            c[i] ^= (i%5 == 0 ? 11 : (i%5 == 1 ? 99 : (i%5 == 2 ? 106 : (i%5 == 3 ? 53 : 109))));
        }
        return new String(c).intern();
    }
}
