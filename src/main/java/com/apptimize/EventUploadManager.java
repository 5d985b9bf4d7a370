/*
 * Orders and queues analytics events for one EventUploader, stamping each with the current token,
 * the next sequence number and a timestamp that never moves backwards before adding it to the
 * backlog. The public entry points post task objects carrying this manager to the uploader's
 * connector, while the state changes live in the package-private methods processEvent, applyToken,
 * storeBatch and loadState, several of which call verifyThread. Admission stops when pendingCount
 * plus the events needed would pass 1000, after a single limit-reached event. storeBatch deletes
 * posted records, adds a batch event, applies any deferred token change and writes the backlog,
 * all in one store transaction.
 */
package com.apptimize;

import android.os.Handler;
import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager for a single {@link EventUploader}.
 */
class EventUploadManager implements UploadController {
    /**
     * Indexed table of log messages, plus the response header name (index 2) and date pattern
     * (index 1) that createBatchEvent uses, filled once by the static initializer at the end of
     * the class.
     */
    private static final String[] strings;
    /**
     * Volatile because applyToken, processEvent and recordGap read it without the monitor that
     * start and stop hold while writing it.
     */
    private volatile boolean stopped;
    final EventUploader eventUploader;
    /**
     * Highest adjusted timestamp handed out so far; recordGap may rewind it, and stale events are
     * judged against it.
     */
    private long maxTimestamp;
    /**
     * Last sequence number assigned; commitEvent hands out the next one.
     */
    private long lastSequenceNumber;
    /**
     * Records stored plus records still only in the backlog, counted up by commitEvent and
     * recomputed by storeBatch.
     */
    private int pendingCount;
    /**
     * Once set, hasCapacity refuses everything; storeBatch clears it only when pendingCount drops
     * to 0.
     */
    private boolean limitReached;
    private String lastToken;
    /**
     * Newest token requested; it differs from lastToken only while applyToken could not commit the
     * change for lack of capacity, and storeBatch retries it.
     */
    private String pendingToken;
    /**
     * Non-null while a FlushTask is queued or running.
     */
    private AtomicReference<CountDownLatch> flushLatch;
    /**
     * Attributes of the previous event, used by checkAttributes to spot unexpected changes.
     */
    private Map<String,Object> lastAttributes;

    private Handler handler;

    EventUploadManager(EventUploader eventUploader) {
        super();
        this.eventUploader = eventUploader;
        this.stopped = false;

        this.maxTimestamp = 0;
        this.lastSequenceNumber = 0;
        this.pendingCount = 0;
        this.limitReached = false;
        this.lastToken = null;
        this.pendingToken = null;
        this.flushLatch = new AtomicReference<CountDownLatch>(null);

        // Queues a reset task only when the process context reports enabled; start() does the same
        // after clearing stopped.
        initialize();

        this.handler = null;
    }

    @Override
    public synchronized void start() {
        this.stopped = false;
        initialize();
    }

    @Override
    public synchronized void stop() {
        // From here on, applyToken, processEvent and recordGap return without recording anything.
        this.stopped = true;
        this.eventUploader.backlog.cancel();
    }

    @Override
    public synchronized boolean isStopped() {
        return this.stopped;
    }

    @Override
    public void flush() {
        // compareAndSet from null keeps at most one FlushTask queued: a second flush before
        // signalFlushed finds the slot taken and posts nothing.
        CountDownLatch once = new CountDownLatch(1);
        if (flushLatch.compareAndSet(null, once)) {
            eventUploader.connector.post(new FlushTask(this, once));
        }
    }

    @Override
    public void signalFlushed() {
        // getAndSet clears the slot so the next flush can post again, and the latch handed to the
        // FlushTask is counted down.
        CountDownLatch once = flushLatch.getAndSet(null);
        if (once != null) {
            once.countDown();
        }
    }

    @Override
    public void setToken(final String token) {
        eventUploader.connector.post(new SetTokenTask(this, token));
    }

    @Override
    public void recordEvent(final ServerRequest<?, ?> evt, final FlushMode check) {
        eventUploader.connector.post(new RecordEventTask(this, evt, check));
    }

    @Override
    public void onBatchSent(final List<JSONObject> batch, final HttpURLConnection conn) {
        eventUploader.connector.post(new PostEntriesTask(this, batch, conn));
    }

    private void initialize() {
        if (this.eventUploader.environment.getProcessContext().isEnabled()) {
            eventUploader.connector.post(new ResetTask(this));
        }
    }

    /**
     * Restores counters from the store in one transaction: readRecord's record supplies sequence
     * number, timestamp, attributes and token, and count supplies pendingCount. With a null record
     * every field keeps its current value. A JSON error is logged and the transaction still ends.
     */
    void loadState() {
        // allowThreadDiskWrites returns the previous policy, which the outer finally restores.
        StrictMode.ThreadPolicy sane = StrictMode.allowThreadDiskWrites();
        try {
            StoreTransaction tx = eventUploader.database.getDataStore().beginTransaction();
            try {
                JSONObject lastEvent = tx.readRecord();
                int numEvents = tx.count();
                try {
                    tx.markSuccessful();
                    if (lastEvent != null) {
                        this.lastSequenceNumber = DebugFlags.getSequenceNumber(lastEvent);
                        this.maxTimestamp = DebugFlags.getTimestamp(lastEvent);
                        // Copied into an unmodifiable map, so later changes to the parsed record
                        // cannot alter the baseline that checkAttributes compares against.
                        this.lastAttributes = Collections.unmodifiableMap(new HashMap<>(DebugFlags.getAttributes(lastEvent)));
                        this.pendingCount = numEvents;
                        this.lastToken = DebugFlags.getToken(lastEvent);
                        // Matching tokens mean storeBatch sees no pending change after a restore.
                        this.pendingToken = this.lastToken;
                    }
                } catch (JSONException ex) {
                    throw ex;
                }
            } catch (JSONException e) {
                ApptimizeLog.errorForcedWithThrowable(EventUploader.TAG, strings[5], e);
            } finally {
                tx.end();
            }
        } finally {
            StrictMode.setThreadPolicy(sane);
        }
    }

    /**
     * Marks the token pending, and if it differs from lastToken and two slots are free, commits a
     * new-token event and then an old-token event. Because commitEvent stamps lastToken, the first
     * event carries the old token and the second carries the new one. Without capacity the token
     * stays pending.
     */
    void applyToken(final String token) {
        if (this.stopped) {
            return;
        }

        this.pendingToken = token;

        if (!StringUtil.equal(this.lastToken, token) && hasCapacity(2)) {
            NewTokenEvent tokenChange = NewTokenEvents.create();
            tokenChange.setNewToken(token);
            eventUploader.processAttributes(tokenChange);
            this.commitEvent(tokenChange);

            String oldToken = this.lastToken;
            this.lastToken = token;

            OldTokenEvent oldTokenChange = OldTokenEvents.create();
            oldTokenChange.setOldToken(oldToken);
            eventUploader.processAttributes(oldTokenChange);
            this.commitEvent(oldTokenChange);
        }
    }

    /**
     * The order matters: attributes are checked before capacity, and two slots are reserved
     * because recordGapIfStale may commit a gap event ahead of the event itself. Only
     * FlushMode.STANDARD asks the backlog to upload. The listener gets the record's JSON after it
     * is queued, and a JSON failure there is only logged.
     */
    void processEvent(final ServerRequest<?, ?> evt, final FlushMode check) {
        eventUploader.environment.getProcessContext().verifyThread();
        if (this.stopped) {
            return;
        }
        checkAttributes(evt);
        if (!hasCapacity(2)) {
            return;
        }
        recordGapIfStale(evt);
        commitEvent(evt);
        if (check == FlushMode.STANDARD) {
            eventUploader.backlog.requestUpload();
        }
        try {
            eventUploader.eventListener.onEvent(evt.getRecord().toJson());
        } catch (JSONException e) {
            ApptimizeLog.warningWithThrowable(EventUploader.TAG, strings[7], e);
        }
    }

    /**
     * Every committed event, including gap, limit, token and batch events, passes through here, so
     * sequence numbers run consecutively: with lastSequenceNumber 41 the event gets 42 and the
     * counter becomes 42.
     */
    private void commitEvent(final ServerRequest<?, ?> evt) {
        evt.setToken(this.lastToken);
        evt.setSequenceNumber(this.lastSequenceNumber + 1);
        this.lastSequenceNumber++;
        adjustTimestamp(evt);
        this.eventUploader.backlog.add(evt.getRecord());
        this.pendingCount++;
    }

    /**
     * The first event (no baseline yet) is never flagged. A mismatched event that is not an
     * ATTRIBUTE_UPDATE is still processed after the logged error, and its attributes become the
     * new baseline either way.
     */
    private void checkAttributes(final ServerRequest<?, ?> evt) {
        eventUploader.environment.getProcessContext().verifyThread();
        Map<String, Object> thisAttributes = evt.getAttributes();
        if ((lastAttributes != null) && !MapUtil.equal(thisAttributes, lastAttributes) && !(evt.getType() == EventType.ATTRIBUTE_UPDATE)) {
            ApptimizeLog.errorTracked(EventUploader.TAG, strings[6]);
        }
        this.lastAttributes = thisAttributes;
    }

    /**
     * Example: pendingCount 998 with required 2 reaches 1000 and is allowed. At 999 it fails, so
     * one limit event carrying 999 is committed (pendingCount becomes 1000, past the cap) and
     * limitReached is set, after which every call returns false until storeBatch clears the flag.
     */
    private boolean hasCapacity(final int required) {
        if (!this.limitReached && (this.pendingCount + required) <= 1000) {
            return true;
        } else if (this.limitReached) {
            return false;
        }

        LimitReachedEvent limit = LimitReachedEvents.create();
        this.eventUploader.processAttributes(limit);
        limit.setPendingCount(this.pendingCount);
        this.commitEvent(limit);

        this.limitReached = true;

        return false;
    }

    /**
     * With maxTimestamp 100000, an event stamped 40000 produces a gap, while one stamped 40001
     * does not.
     */
    private void recordGapIfStale(final ServerRequest<?, ?> evt) {
        // Events more than a minute older than the newest one get a gap marker
        if (evt.getTimestamp() <= (this.maxTimestamp - 60000)) {
            recordGap(evt.getTimestamp(), evt.getRecordedTimestamp());
        }
    }

    /**
     * Keeps adjusted timestamps strictly increasing when debugLevel is 0: a newer event keeps its
     * own time and raises maxTimestamp, otherwise it gets maxTimestamp + 1. With max 5000, an
     * event at 7000 is stamped 7000, and a later one at 6500 is stamped 7001.
     */
    private void adjustTimestamp(final ServerRequest<?, ?> evt) {
        if (evt.getTimestamp() > this.maxTimestamp) {
            evt.setAdjustedTimestamp(evt.getTimestamp());
            this.maxTimestamp = evt.getTimestamp();
            if (DebugFlags.debugLevel == 0) {
                return;
            }
        }
        evt.setAdjustedTimestamp(this.maxTimestamp + 1);
        this.maxTimestamp = this.maxTimestamp + 1;
    }

    /**
     * Rewinds maxTimestamp to one below the stale event's time before committing, so timestamps
     * adjusted afterwards restart from there. The gap spans from the old max + 1 to that time:
     * with max 100000 and a stale event at 30000, the gap start is 100001, the end is 30000 and
     * maxTimestamp is 29999 before the commit.
     */
    private void recordGap(final long beforeTimestamp, final long afterTimestamp) {
        if (this.stopped) {
            return;
        }

        GapEvent gap = GapEvents.create();
        this.eventUploader.processGapAttributes(gap);
        gap.setBeforeTimestamp(beforeTimestamp);
        gap.setAfterTimestamp(afterTimestamp);
        gap.setOffset(eventUploader.offset);
        long oldMaxTimestamp = maxTimestamp;
        this.maxTimestamp = beforeTimestamp - 1;
        gap.setGapStart(oldMaxTimestamp + 1).setGapEnd(beforeTimestamp);
        commitEvent(gap);
    }

    /**
     * Updates storage after the <code>payloads</code> were posted over <code>conn</code>, records a batch event for
     * them and applies a pending token change.
     */
    public void storeBatch(final List<JSONObject> payloads, final HttpURLConnection conn) {
        boolean dbug = DebugFlags.debugLevel != 0;
        eventUploader.environment.getProcessContext().verifyThread();
        // An empty batch returns before any transaction or StrictMode change.
        if (payloads.size() == 0) {
            return;
        }

        // Saved so that a failed transaction leaves the limit flag as it was.
        boolean savedLimitReached = this.limitReached;
        StrictMode.ThreadPolicy sane = StrictMode.allowThreadDiskWrites();
        try {
            boolean success = false;
            StoreTransaction tx = eventUploader.database.getDataStore().beginTransaction();
            // The backlog stays locked for the whole delete, count and write sequence.
            synchronized (this.eventUploader.backlog) {
                try {
                    tx.deleteRecords(payloads);
                    // Counted after the delete, so pendingCount is what remains stored plus what
                    // is still only in the backlog.
                    this.pendingCount = tx.count() + this.eventUploader.backlog.size();
                    if (this.pendingCount == 0) {
                        this.limitReached = false;
                    }
                    // One slot for the batch event; while limitReached stays set, no batch event
                    // is recorded.
                    if (hasCapacity(1)) {
                        ServerRequest<?, ?> evt = createBatchEvent(payloads, conn);
                        commitEvent(evt);
                    }
                    // Retries a token change that applyToken deferred; its events join the backlog
                    // before writeTo copies it into the transaction.
                    if (!StringUtil.equal(this.pendingToken, this.lastToken)) {
                        this.applyToken(this.pendingToken);
                    }
                    this.eventUploader.backlog.writeTo(tx);
                    tx.markSuccessful();
                    success = true;
                } finally {
                    tx.end();
                    // onWritten runs only after a successful transaction, so on failure the
                    // backlog is left as it was.
                    if (success) {
                        this.eventUploader.backlog.onWritten();
                        if (dbug) {
                            limitReached = savedLimitReached;
                        }
                    } else {
                        this.limitReached = savedLimitReached;
                    }
                    // Recounted from the uploader after the transaction, whether or not it
                    // succeeded.
                    this.pendingCount = this.eventUploader.countPending();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(sane);
        }
    }

    /**
     * Builds the event describing a posted batch, with the server time taken from the response's date header.
     */
    private ServerRequest<?, ?> createBatchEvent(final List<JSONObject> payloads, final HttpURLConnection conn) {
        eventUploader.environment.getProcessContext().verifyThread();
        // -1 marks a value that could not be found: a JSON error on the first payload leaves both
        // bounds at -1, one on the last leaves only the end at -1, and a missing or unparsable
        // date header leaves the server time at -1.
        long timestamp = -1, sequenceStart = -1, sequenceEnd = -1;
        // The first and last entries give the sequence bounds of the batch
        try {
            sequenceStart = DebugFlags.getSequenceNumber(payloads.get(0));
            sequenceEnd = DebugFlags.getSequenceNumber(payloads.get(payloads.size() - 1));
        } catch (JSONException e) {
            ApptimizeLog.errorForcedWithThrowable(EventUploader.TAG, strings[4], e);
        }
        // The header name is string-table index 2.
        String header = conn.getHeaderField(strings[2]);
        if (header != null) {
            try {
                // A new SimpleDateFormat is built on each call because that class cannot be shared
                // between threads; the pattern is string-table index 1.
                SimpleDateFormat format = new SimpleDateFormat(strings[1]);
                timestamp = format.parse(header).getTime();
            } catch (final ParseException e) {
                ApptimizeLog.errorWithThrowable(EventUploader.TAG, strings[0] + header, e);
                if (DebugFlags.debugLevel != 0) {
                    ApptimizeLog.info(EventUploader.TAG, strings[3]);
                }
            }
        } else {
            ApptimizeLog.info(EventUploader.TAG, strings[3]);
        }

        BatchEvent batchEvent = BatchEvents.create();
        eventUploader.processAttributes(batchEvent);
        return batchEvent.setServerTime(timestamp).setFirstSequence(sequenceStart).setLastSequence(sequenceEnd);
    }

    /**
     * Does nothing unless EventUploader.verbose is set. Otherwise it starts a looper thread the
     * first time only, then posts a LatchReleaseTask and blocks the caller until the ready latch
     * is released or the wait is interrupted.
     */
    void ensureHandler() {
        if (!EventUploader.verbose) {
            return;
        }
        if (this.handler == null) {
            LooperThread loopThread = LooperThread.startNew();
            this.handler = new Handler(loopThread.getLooper());
        }
        CountDownLatch ready = new CountDownLatch(1);
        this.handler.post(new LatchReleaseTask(this, ready));
        try {
            ready.await();
        } catch (InterruptedException e) {
            // an interrupted wait is ignored
        }
    }

    // Decodes the string table
    static {
        // Fills the eight slots in order, moving index u on after each one. Each entry XORs every
        // char with a key that cycles through five values by position, and the result is interned.
        String[] t = new String[8];
        int u = 0;
        String v;
        char[] w;
        int x;
        int y;
        int z;
        v = "";
        w = v.toCharArray();
        for (x = 0, y = w.length; y > x; ++x) {
            switch (x % 5) {
                case 0:
                    z = 116;
                    break;
                case 1:
                    z = 110;
                    break;
                case 2:
                    z = 45;
                    break;
                case 3:
                    z = 101;
                    break;
                default:
                    z = 90;
                    break;
            }
            w[x] = (char)(w[x] ^ z);
        }
        t[u] = new String(w).intern();
        u = 1;

        v = "";
        w = v.toCharArray();
        for (x = 0, y = w.length; y > x; ++x) {
            switch (x % 5) {
                case 0:
                    z = 116;
                    break;
                case 1:
                    z = 110;
                    break;
                case 2:
                    z = 45;
                    break;
                case 3:
                    z = 101;
                    break;
                default:
                    z = 90;
                    break;
            }
            w[x] = (char)(w[x] ^ z);
        }
        t[u] = new String(w).intern();
        u = 2;

        v = "";
        w = v.toCharArray();
        for (x = 0, y = w.length; y > x; ++x) {
            switch (x % 5) {
                case 0:
                    z = 116;
                    break;
                case 1:
                    z = 110;
                    break;
                case 2:
                    z = 45;
                    break;
                case 3:
                    z = 101;
                    break;
                default:
                    z = 90;
                    break;
            }
            w[x] = (char)(w[x] ^ z);
        }
        t[u] = new String(w).intern();
        u = 3;

        v = "";
        w = v.toCharArray();
        for (x = 0, y = w.length; y > x; ++x) {
            switch (x % 5) {
                case 0:
                    z = 116;
                    break;
                case 1:
                    z = 110;
                    break;
                case 2:
                    z = 45;
                    break;
                case 3:
                    z = 101;
                    break;
                default:
                    z = 90;
                    break;
            }
            w[x] = (char)(w[x] ^ z);
        }
        t[u] = new String(w).intern();
        u = 4;

        v = "";
        w = v.toCharArray();
        for (x = 0, y = w.length; y > x; ++x) {
            switch (x % 5) {
                case 0:
                    z = 116;
                    break;
                case 1:
                    z = 110;
                    break;
                case 2:
                    z = 45;
                    break;
                case 3:
                    z = 101;
                    break;
                default:
                    z = 90;
                    break;
            }
            w[x] = (char)(w[x] ^ z);
        }
        t[u] = new String(w).intern();
        u = 5;

        v = "";
        w = v.toCharArray();
        for (x = 0, y = w.length; y > x; ++x) {
            switch (x % 5) {
                case 0:
                    z = 116;
                    break;
                case 1:
                    z = 110;
                    break;
                case 2:
                    z = 45;
                    break;
                case 3:
                    z = 101;
                    break;
                default:
                    z = 90;
                    break;
            }
            w[x] = (char)(w[x] ^ z);
        }
        t[u] = new String(w).intern();
        u = 6;

        v = "";
        w = v.toCharArray();
        for (x = 0, y = w.length; y > x; ++x) {
            switch (x % 5) {
                case 0:
                    z = 116;
                    break;
                case 1:
                    z = 110;
                    break;
                case 2:
                    z = 45;
                    break;
                case 3:
                    z = 101;
                    break;
                default:
                    z = 90;
                    break;
            }
            w[x] = (char)(w[x] ^ z);
        }
        t[u] = new String(w).intern();
        u = 7;

        v = "";
        w = v.toCharArray();
        for (x = 0, y = w.length; y > x; ++x) {
            switch (x % 5) {
                case 0:
                    z = 116;
                    break;
                case 1:
                    z = 110;
                    break;
                case 2:
                    z = 45;
                    break;
                case 3:
                    z = 101;
                    break;
                default:
                    z = 90;
                    break;
            }
            w[x] = (char)(w[x] ^ z);
        }
        t[u] = new String(w).intern();
        // Assigned only after all eight entries are set; every strings[i] lookup above depends on
        // this running when the class loads.
        strings = t;
    }
}
