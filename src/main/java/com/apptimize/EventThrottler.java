/*
 * Keeps a throttle map of active and pending experiment entries and reports each change, with a
 * checksum, to an EventBucket. The constructor sets up a StateSnapshotStore with a
 * ThrottlerSnapshotListener for SNAPSHOT_EVENT, builds the bucket through ReflectiveLoader, then
 * starts the store. onEvent reconciles a snapshot's active ids into the map, and recordFirstRun
 * inserts an entry. Both report only when the map actually changed. Most methods synchronize on
 * the instance, so each map update and the checksum read after it happen under one lock.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;
import java.util.zip.Adler32;

public class EventThrottler implements LifecycleListener {

    private ApptimizeInstance config;
    ExperimentIdMap throttle = new ExperimentIdMap();

    private StateSnapshotStore store;

    static final String tag = EventThrottler.class.getSimpleName();

    private EventBucket eventLogger;

    public EventThrottler(StorageProvider storage, ApptimizeInstance config) {
        this.config = config;
        store = new StateSnapshotStore(this, storage, config);
        store.addListener(StateSnapshotStore.SNAPSHOT_EVENT, new ThrottlerSnapshotListener(this));

        // If either method lookup throws, the error is logged and construction continues with
        // eventLogger unset.
        try {
            eventLogger = new ReflectiveLoader(this)
                    .registerMethod(keys[1], EventThrottler.class.getDeclaredMethod("", Set.class, long.class))
                    .registerMethod(keys[0], EventThrottler.class.getDeclaredMethod("", long.class, long.class, long.class))
                    .createBucket(config.getProcessContext());
        } catch (NoSuchMethodException e) {
            ApptimizeLog.errorWithThrowable(tag, keys[2], e);
        }
        // start is called last, after the listener and eventLogger are in place.
        start();
    }

    /**
     * Returns a checksum of the active and pending throttling state.
     *
     * @return the checksum
     */
    public synchronized long getChecksum() {
        // The checksum of the active map is folded in before the pending one, and Adler32 depends
        // on input order, so swapping the two updates changes the result.
        Adler32 hasher = new Adler32();
        CryptoUtil.updateChecksumLong(hasher, CryptoUtil.checksumMap(throttle.getActive()));
        CryptoUtil.updateChecksumLong(hasher, CryptoUtil.checksumObject(throttle.getPending()));
        return hasher.getValue();
    }

    /* LifecycleListener implementation */

    @Override
    public void stop() {
        // stop and reset are not synchronized and call checkThread on the process context first.
        config.getProcessContext().checkThread();
        store.stop();
    }

    @Override
    public void reset() {
        config.getProcessContext().checkThread();
        // Reports the current checksum without changing the map.
        eventLogger.report(getChecksum());
    }

    @Override
    public synchronized void start() {
        store.start();
    }

    /* Private helpers */

    protected synchronized void onEvent(StateSnapshot s) {
        // A null snapshot becomes null ids, which are passed to ExperimentIdMap.reconcile
        // unchanged.
        Set<Long> pids = s == null ? null : s.getActiveIds();
        long timestamp = System.currentTimeMillis();
        reconcile(pids, timestamp);
    }

    private synchronized void reconcile(Set<Long> experimentIds, long timestamp){
        // Reports only when reconcile returns true. The checksum is taken after the update, so it
        // reflects the new state.
        if(throttle.reconcile(experimentIds, timestamp))
            eventLogger.report(keys[3], getChecksum(), experimentIds, timestamp);
    }

    /**
     * @param experimentId the experiment that ran
     * @param testIndex    the index of its test
     * @return whether this is the experiment's first run
     */
    protected synchronized boolean recordFirstRun(long experimentId, long testIndex) {
        final long now = System.currentTimeMillis();
        return checkAndLog(experimentId, testIndex, now);
    }

    private synchronized boolean checkAndLog(long experimentId, long testIndex, long now) {
        // Only a true result from putIfAbsent is reported, and the same value is returned to the
        // caller.
        boolean success = throttle.putIfAbsent(experimentId, testIndex, now);
        if (success) {
            // log event creation
            this.eventLogger.report(keys[4], getChecksum(), experimentId, testIndex, now);
        }
        return success;
    }

    protected synchronized boolean allow(long id) {
        // Checks the pending entries, not the active ones.
        return throttle.containsPending(id);
    }

    protected synchronized Map<Long, Long> getCounts() {
        return throttle.getActive();
    }

    /**
     * Index 3 labels reconcile reports and index 4 first-run reports. Indexes 0 and 1 register the
     * reflected methods, and index 2 is the lookup error text.
     */
    private static final String[] keys;

    static {
        String[] decoded = new String[5];
        decoded[0] = unmask("");
        decoded[1] = unmask("");
        decoded[2] = unmask("");
        decoded[3] = unmask("");
        decoded[4] = unmask("");
        keys = decoded;
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String unmask(String masked) {
        // Uses the same XOR scheme as the other tables, with this class's own five keys chosen by
        // i % 5.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
