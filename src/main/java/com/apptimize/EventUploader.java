/*
 * Builds server requests for events, metrics, records, snapshots, reports, results and item lists,
 * and stamps each one with times, the clock offset, a device id and a copy of the current
 * attributes. It then hands each request to an UploadController, which queues and sends it. Once
 * the controller reports stopped, queueRequest and dispatch drop new requests. Pending counts and
 * loads read the data store inside a transaction while StrictMode disk writes are allowed, and the
 * count adds the in-memory backlog. Most entry points are synchronized on the uploader.
 */
package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Handles uploading/queuing of events
 */
public class EventUploader {

    /**
     * Decoded once at class load. Indexes 0 and 1 name the proxy registrations, and 2 and 3 are
     * log messages.
     */
    private static final String[] STRINGS = decodeStrings(new String[] {"", "", "", ""});

    static final String TAG = EventUploader.class.getSimpleName();

    /**
     * Each handleRequest overwrites this, so it reflects only the most recent request. sendEvents
     * reads it.
     */
    private boolean _realtimeUploading = false;
    public static boolean verbose = false;

    private UploadController state;
    final EventBacklog backlog;
    private final AttributeStore idProvider;
    FallbackLoader handler;
    UploaderRegistry eventListener;
    final ApptimizeInstance environment;
    final StorageProvider database;
    final EventCache settings;
    final TaskExecutor connector;
    final long offset;

    /**
     * Construct a new Uploader
     */
    public EventUploader(StorageProvider dbAdapter, AttributeStore deviceId, EventCache settings, UploaderRegistry trackService, ApptimizeInstance environment, EventBacklog backlog, TaskExecutor connector) {
        database = dbAdapter;
        this.idProvider = deviceId;
        this.settings = settings;
        this.environment = environment;
        this.backlog = backlog;
        this.connector = connector;

        // Wall-clock time minus elapsed realtime, fixed at construction. For example, 1,000,000
        // minus 400,000 gives 600,000. Adding it to an elapsed-realtime reading yields wall-clock
        // time.
        offset = this.environment.getClock().currentTimeMillis() - this.environment.getClock().elapsedRealtime();

        try {
            handler = new ReflectiveProxy(this)
                    .registerMethod(STRINGS[1], EventUploader.class.getDeclaredMethod("", ServerRequest.class, FlushMode.class))
                    .registerMethod(STRINGS[0], EventUploader.class.getDeclaredMethod("", String.class))
                    .createInvoker(environment.getProcessContext());
        } catch (NoSuchMethodException e) {
            // If the method lookup fails, the error is logged, handler stays null and construction
            // continues.
            ApptimizeLog.errorForcedWithThrowable(TAG, STRINGS[2], e);
        }
        // The controller is created before registering, so state is set by the time the registry
        // holds this uploader.
        state = newState();
        trackService.register(this);
    }

    // Constants are stored XOR-ed with a repeating five-value key
    private static String[] decodeStrings(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                chars[position] = (char) (chars[position] ^ keyAt(position));
            }
            // Interning lets equal decoded constants share one instance.
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Picks the key value by position mod 5. For example, position 7 gives 7 % 5 = 2, which
     * returns 114.
     */
    private static int keyAt(int position) {
        switch (position % 5) {
            case 0:
                return 35;
            case 1:
                return 108;
            case 2:
                return 114;
            case 3:
                return 27;
            default:
                return 24;
        }
    }

    /**
     * Passes the user token to the current upload state
     * @param user - token representing the current user
     */
    synchronized public void track(String user) {
        state.setToken(user);
    }

    /**
     * Flushes queued events
     */
    synchronized public void flush() {
        state.flush();
    }

    public void start() {
       state.start();
    }


    public void stop() {
        state.stop();
    }

    protected synchronized void handleRequest(ServerRequest<?,?> request, FlushMode mode) {
        _realtimeUploading = request.getRequestType() == RequestType.REALTIME;
        enqueueRequest(request, mode);
    }

    protected synchronized void sendEvent(String name, EventType type, Map<String, Object> data) {
        ServerRequest<?,?> request = EventRequest.create()
                .setName(name)
                .setType(type)
                .setData(data);
        queueRequest(request, FlushMode.STANDARD);
    }

    protected synchronized void sendMetric(String metricName, Map<String, Object> data) {
        ServerRequest<?,?> request = MetricRequest.create()
                .setName(metricName)
                .setData(data);
        // Metrics, snapshots and item lists use DEFERRED. Events, records, config, reports and
        // results use STANDARD.
        queueRequest(request, FlushMode.DEFERRED);
    }

    protected synchronized void sendRecord(TimingRecord record) {
        ServerRequest<?,?> request = RecordRequest.create()
                .setKey(record.getKey())
                .setRecord(record);
        queueRequest(request, FlushMode.STANDARD);
    }

    protected synchronized void sendSnapshot() {
        ServerRequest<?,?> request = SnapshotRequest.create();
        queueRequest(request, FlushMode.DEFERRED);
    }

    protected synchronized void sendConfig() {
        ServerRequest<?,?> request = ConfigReportRequest.create();
        queueRequest(request, FlushMode.STANDARD);
    }

    protected synchronized void sendReport(int priority, Set<Long> variants, List<TimingRecord> recordList) {
        ServerRequest<?,?> request = ReportRequest.create()
                .setPriority(priority)
                .setVariantIds(variants)
                .setRecords(recordList);
        queueRequest(request, FlushMode.STANDARD);
    }

    protected synchronized void sendResults(Set<Long> results, List<TimingRecord> records) {
        ServerRequest<?,?> request = ResultsRequest.create()
                .setVariantIds(results)
                .setRecords(records)
                .setResultsDeviceId(idProvider.getDeviceId(IdScope.current()));
        queueRequest(request, FlushMode.STANDARD);
    }

    protected synchronized void sendEvents(List<ExperimentItem> events) {
        // While the last handled request was REALTIME, item lists are logged and dropped, unless
        // DebugFlags.state is nonzero.
        if (_realtimeUploading) {
            ApptimizeLog.debug(TAG, STRINGS[3]);
            if (DebugFlags.state == 0) {
                return;
            }
        }

        ServerRequest<?,?> request = EventListRequest.create().setItems(events);
        queueRequest(request, FlushMode.DEFERRED);
    }

    /**
     * Does nothing here.
     */
    protected synchronized void onEventsSent(List<ExperimentItem> eventsSent) {
    }

    protected synchronized void dispatch(ServerRequest<?,?> event, FlushMode order) {
        if (state.isStopped()) {
            return;
        }
        // Unlike queueRequest, this keeps the request's own start and end times. It still sets the
        // offset, device id and attributes.
        stampWindow(event, event.getStartTime(), event.getEndTime());
        handleRequest(event, order);
    }


    protected synchronized List<JSONObject> loadPending() {
        environment.getProcessContext().ensureReady();

        // Runs before the store read begins.
        backlog.writePending();

        List<JSONObject> result = new ArrayList<JSONObject>();

        // allowThreadDiskWrites returns the previous policy. The finally block restores it even
        // when the read throws.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            StoreTransaction adapter = database.getDataStore().beginTransaction();
            try {
                result = adapter.readAll();
                // markSuccessful runs only if readAll returns. end always runs, and any exception
                // propagates to the caller.
                adapter.markSuccessful();
            } finally {
                adapter.end();
            }
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }

        return result;
    }

    protected synchronized boolean hasPending() {
        // When upload is disabled, this returns false without touching the store.
        if (!environment.getProcessContext().isUploadEnabled()) {
            return false;
        }

        return countPending() != 0;
    }

    protected synchronized int countPending() {
        environment.getProcessContext().ensureReady();

        int result = 0;
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            StoreTransaction adapter = database.getDataStore().beginTransaction();
            try {
                result = adapter.count();
                adapter.markSuccessful();
            } finally {
                adapter.end();
            }
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
        // The total is stored rows plus backlog entries. For example, 3 stored plus 2 in the
        // backlog gives 5, so hasPending is true if either is nonzero.
        result += backlog.size();
        return result;
    }

    /**
     * Hands a sent batch and its connection to the current upload state
     * @param connections - the connection used for the upload
     * @param events - the events sent
     */
    protected synchronized void upload(List<JSONObject> events, HttpURLConnection connections) {
        state.onBatchSent(events, connections);
    }

    //*** Private methods ***

    private synchronized void enqueueRequest(ServerRequest<?,?> request, FlushMode mode) {
        state.recordEvent(request, mode);
    }

    /**
     * Enqueues an event or metric
     *
     * @param request request object for server request
     * @param mode flush mode to use
     */
    private synchronized void queueRequest(ServerRequest<?,?> request, FlushMode mode) {
        if (state.isStopped()) {
            return;
        }
        // Stamps the start from currentTimeMillis and the end from elapsedRealtime at the moment
        // of queuing.
        stamp(request);
        handleRequest(request, mode);
    }

    private synchronized void stamp(ServerRequest<?,?> request) {
        stampWindow(request, environment.getClock().currentTimeMillis(), environment.getClock().elapsedRealtime());
    }

    private synchronized void stampWindow(ServerRequest<?,?> request, long startTime, long endTime) {
        setTimeRange(request, startTime, endTime);
        attachDeviceId(request);
    }

    /** Stamps an event the uploader makes itself: time, device and attributes. */
    synchronized void processAttributes(ServerRequest<?,?> request) {
        stamp(request);
    }

    /** A gap event keeps its own times: it gets the device and attributes. */
    synchronized void processGapAttributes(GapEvent gap) {
        attachDeviceId(gap);
    }

    private synchronized void attachDeviceId(ServerRequest<?,?> request) {
        request.setDeviceId(this.idProvider.getDeviceId(IdScope.current()));
        // The attributes are copied into a new HashMap, so later changes to the provider's current
        // map do not alter the request.
        request.setAttributes(new HashMap<String, Object>(this.idProvider.getCurrent()));
    }

    private synchronized void setTimeRange(ServerRequest<?,?> request, long startTime, long endTime) {
        request.setStartTime(startTime);
        request.setEndTime(endTime);
        request.setClockOffset(this.offset);
    }

    private UploadController newState() {
        // Only the constructor calls this. Each new controller is bound to this uploader.
        return new EventUploadManager(this);
    }
}
