/*
 * Coordinates the client-side experiment state: the constructor wires the stores, builds a
 * CompletionChain with three pipeline stages, restores persisted active test ids and starts a
 * first refresh. Each refresh merges attributes and hands the chain a TargetingContext together
 * with an ApplyStateTask that runs when the chain finishes. Participation and tracking calls
 * record metrics, queue events in the EventUploader and ask the StopController to persist, while
 * uploadPendingEvents sends the queued data over HTTP. Mutable state is guarded by this object's
 * monitor, and stop() sets the volatile shutdown flag so that most public methods return early
 * afterwards. Listener references are captured under the lock, and the callbacks are then posted
 * to the main thread.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mutable fields are read and written under this object's monitor, except shutdown, which is
 * volatile so that the unsynchronized early checks in track, participate and findExperiment see
 * stop() promptly.
 */
public class ExperimentManager {
    static final String TAG;
    private final ThreadingFactory threadingFactory;
    private final StateStore stateStore;
    /**
     * Holds the StopController: start() when a reused state has newer data or pending events,
     * persist() after each recorded event, sendRequest() for uploads, and stop() on shutdown.
     */
    final StopController uploader;
    private final CompletionChain completionChain;
    /**
     * Receives every queued event, participation record, report and result batch, and uploads
     * pending events over the connection that the StopController opens.
     */
    final EventUploader eventStore;
    private final EventCache eventCache;
    private final MetricsRecorder metricsRecorder;
    private final AttributeStore attributeStore;
    private final FeatureFlagStore featureFlagStore;
    private final ConfigProvider configProvider;
    private final EventThrottler throttler;
    final boolean enabled;
    /**
     * Must be true, along with both reflective methods being found, before reportEnrollment does
     * anything.
     */
    private final boolean trackEnrollments;
    private final String installId;
    private String customUserId;
    private final AttributeReader attributeReader;
    private final Context context;
    private final TaskExecutor taskExecutor;
    private ApptimizeInstance apptimizeInstance;
    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentChangedListener;
    /**
     * Built in the constructor and used by adjustActiveCount only when the process context is not
     * local-only, so that the count change is forwarded instead of applied here.
     */
    private FallbackLoader activeCountInvoker;
    /**
     * Running sum of the deltas passed to adjustActiveCount in a local-only process; the chain's
     * queue is flushed each time it returns to zero.
     */
    private int activeCount;
    volatile boolean shutdown;
    /**
     * Copy-on-write lists let iteration go on without holding the lock while other threads add
     * entries.
     */
    List<Listener> listeners;
    private List<Apptimize.OnExperimentsProcessedListener> processedListeners;
    private List<EventSink> observers;
    /**
     * Ids already recorded as participated since the last onStateUpdated, which clears the set;
     * Set.add returning false is how repeat participation is detected.
     */
    private final Set<Long> participatedIds;
    /**
     * Assigned once in the constructor, then changed only through add/remove/clearActiveTests,
     * each of which refreshes and then persists it.
     */
    private final Set<Long> activeTestIds;
    /**
     * Both methods are looked up by loadTrackingMethods and stay null if the class or either
     * method is absent.
     */
    private Method enrollmentReportMethod;
    private Method participationReportMethod;
    private DeviceInfoProvider deviceInfoProvider;
    private static final String[] STRINGS;

    static {
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""
        };
        // Each entry is XOR-ed with a repeating five-character key
        char[] key = {71, 46, 2, 74, 106};
        // The result array has one entry per encoded entry, in the same order, so the STRINGS[n]
        // indexes used below refer to positions in this table.
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                // position % 5 cycles through the key, so positions 0 to 4 use key[0] to key[4]
                // and position 5 wraps back to key[0].
                chars[position] = (char) (chars[position] ^ key[position % 5]);
            }
            // Interning makes equal decoded texts share one String instance.
            STRINGS[index] = new String(chars).intern();
        }
        // TAG is set in the same static block, after the table is built; a static final field has
        // to be assigned exactly once here.
        TAG = ExperimentManager.class.getSimpleName();
    }

    /**
     * The order of steps matters: fields and listener lists are set first, completionChain has to
     * exist before the controller is attached and the start callback is added, and activeTestIds
     * has to be assigned before refreshState passes it to the chain.
     */
    public ExperimentManager(StateStore stateStore, EventUploader eventUploader, EventCache cache, MetricsRecorder metricsRecorder, AttributeStore attributeStore, FeatureFlagStore featureFlagStore, ConfigProvider configProvider, EventThrottler eventThrottler, Apptimize.OnExperimentRunListener onExperimentRunListener, Apptimize.OnTestRunListener onTestRunListener, Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener, List<Apptimize.OnExperimentsProcessedListener> list, AttributeReader attributeReader, String appVersion, String installId, String customUserId, Map<String, Object> userAttributes, Map<String, Object> initialAttributes, StorageProvider stateStorage, StorageProvider eventStorage, PipelineStage imageStage, StopController stopController, Context context, ApptimizeInstance apptimizeInstance, DeviceInfoProvider deviceInfoProvider, boolean enabled, boolean trackEnrollments) {
        this.activeCount = 0;
        this.shutdown = false;
        this.listeners = new CopyOnWriteArrayList<>();
        this.processedListeners = new CopyOnWriteArrayList<>();
        this.observers = new CopyOnWriteArrayList<>();
        this.participatedIds = new HashSet<>();
        this.enrollmentReportMethod = null;
        this.participationReportMethod = null;
        // The threading factory supplies the clock that persistTimestamp uses.
        this.threadingFactory = apptimizeInstance.getThreadingFactory();
        this.stateStore = stateStore;
        this.eventStore = eventUploader;
        this.eventCache = cache;
        this.metricsRecorder = metricsRecorder;
        this.attributeStore = attributeStore;
        this.featureFlagStore = featureFlagStore;
        this.configProvider = configProvider;
        this.throttler = eventThrottler;
        this.attributeReader = attributeReader;
        this.installId = installId;
        this.customUserId = customUserId;
        this.uploader = stopController;
        this.context = context;
        this.apptimizeInstance = apptimizeInstance;
        this.experimentRunListener = onExperimentRunListener;
        // A null list of processed listeners is allowed and simply leaves the list empty.
        if (list != null) {
            this.processedListeners.addAll(list);
        }
        this.testRunListener = onTestRunListener;
        this.enrollmentChangedListener = onTestEnrollmentChangedListener;
        this.enabled = enabled;
        this.deviceInfoProvider = deviceInfoProvider;
        this.trackEnrollments = trackEnrollments;
        // Backs processSourceAsync, so callers of that method never wait for this object's lock
        // themselves.
        this.taskExecutor = new TaskExecutor(ThreadPools.executor);
        // Looked up before any refresh, so that reportEnrollment already knows whether the
        // reflective hooks exist.
        loadTrackingMethods();
        try {
            // Registers one of this class's methods with a ReflectiveProxy under a table name and
            // builds an invoker for the process context; if the lookup throws, the error is logged
            // and activeCountInvoker stays null.
            this.activeCountInvoker = new ReflectiveProxy(this).registerMethod(STRINGS[50], ExperimentManager.class.getDeclaredMethod("", Integer.class)).createInvoker(apptimizeInstance.getProcessContext());
        } catch (NoSuchMethodException e) {
            ApptimizeLog.errorForcedWithThrowable(TAG, STRINGS[51], e);
        }
        configProvider.addCallback(new ConfigReadyCallback(this));
        // Stage order is ExecutionInterceptor first, then the config provider's stage, then the
        // image stage, and the CompletionChain receives them in that order.
        List arrayList = new ArrayList<>();
        arrayList.add(new ExecutionInterceptor(deviceInfoProvider));
        arrayList.add(configProvider.asStage());
        arrayList.add(imageStage);
        this.completionChain = new CompletionChain(stateStore, stateStorage, eventStorage, arrayList, this, deviceInfoProvider, featureFlagStore, installId, customUserId, appVersion, apptimizeInstance, configProvider.getVersion());
        stopController.attach(this);
        this.completionChain.addStartCallback(new StartCallback(this));
        // Restores the active test ids from persisted state across launches; with no saved state
        // the set starts empty.
        ConfigState load = stateStore.load();
        if (load != null) {
            this.activeTestIds = load.getActiveIds();
            ApptimizeLog.infoForced(TAG, STRINGS[49] + this.activeTestIds.toString());
        } else {
            this.activeTestIds = new HashSet<>();
        }
        // First refresh, which merges the constructor's user and initial attribute maps and runs a
        // StateRefreshTask once the chain applies the state.
        refreshState(userAttributes, initialAttributes);
    }

    /**
     * Sends an unenrollment with reason CUSTOMER_USER_ID_CHANGED for every active record in the
     * given snapshot; a null snapshot means nothing was enrolled, so nothing is sent.
     */
    private void notifyUnenrolledForUserChange(StateSnapshot stateSnapshot) {
        if (stateSnapshot == null) {
            return;
        }
        for (TestRecord testRecord : stateSnapshot.getRecords(stateSnapshot.getActiveIds())) {
            notifyUnenrolled(testRecord, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
        }
    }

    /**
     * setCustomUserId calls this with null as the old snapshot once the user change has been
     * applied to the chain.
     */
    private void onSnapshotChanged(StateSnapshot stateSnapshot, StateSnapshot stateSnapshot2) {
        StateSnapshot.transition(stateSnapshot, stateSnapshot2, new TransitionCallback(this));
    }

    /**
     * Convenience overload that runs a StateRefreshTask after the new state is applied.
     */
    private synchronized void refreshState(Map<String, Object> map, Map<String, Object> map2) {
        refreshState(map, map2, new StateRefreshTask(this));
    }

    private synchronized void refreshState(Map<String, Object> map, Map<String, Object> map2, BaseTask baseTask) {
        // The non-short-circuit | makes sure both merges run: with ||, a USER merge that returned
        // true would skip merging the INITIAL map.
        boolean changed = this.attributeStore.merge(AttributeKey.USER, map) | this.attributeStore.merge(AttributeKey.INITIAL, map2);
        UpdateInfo updateInfo = this.metricsRecorder.getUpdateInfo();
        // ApplyStateTask carries the merge result, the update info read before the refresh and the
        // follow-up task, so the chain can act on them when it finishes.
        this.completionChain.refresh(updateInfo, this.activeTestIds, buildRequestContext(), new ApplyStateTask(this, changed, updateInfo, baseTask));
    }

    /**
     * Handles a refresh whose state was reused: it notifies the throttler, resends results for
     * every enrolled id when z is true, and then decides whether the uploader needs to start.
     */
    private synchronized void onStateReused(boolean z, UpdateInfo updateInfo) {
        ApptimizeLog.debug(TAG, STRINGS[68]);
        StateSnapshot snapshot = getCurrentSnapshot();
        if (snapshot != null) {
            this.throttler.onEvent(snapshot);
        }
        if (z) {
            List linkedList = new LinkedList<>();
            for (Long id : getEnrolledIds()) {
                linkedList.add(participationRecordFor(id.longValue()));
            }
            this.eventStore.sendResults(getEnrolledIds(), linkedList);
        }
        // The uploader starts only if the update is newer than the last recorded one or events are
        // pending; for example, timestamp 100 with last update 100 and no pending events returns
        // here.
        if (updateInfo.getTimestamp() <= this.metricsRecorder.getLastUpdate() && !this.eventStore.hasPending()) {
            return;
        }
        this.uploader.start();
    }

    synchronized void processSource(TestSource testSource, String str, String str2, boolean z) {
        if (this.shutdown) {
            return;
        }
        this.completionChain.process(testSource, str, str2, z, this.metricsRecorder.getUpdateInfo(), this.activeTestIds, buildRequestContext());
    }

    /**
     * Posts the work to taskExecutor and returns at once, so the caller never waits for this
     * object's lock.
     */
    void processSourceAsync(TestSource testSource, String str, String str2, boolean z) {
        this.taskExecutor.post(new ProcessSourceTask(this, testSource, str, str2, z));
    }

    /**
     * Same as the four-argument form but without the boolean flag, passing the current update
     * info, active ids and targeting context to the chain.
     */
    public synchronized void processSource(TestSource testSource, String str, String str2) {
        if (this.shutdown) {
            return;
        }
        this.completionChain.process(testSource, str, str2, this.metricsRecorder.getUpdateInfo(), this.activeTestIds, buildRequestContext());
    }

    public synchronized void applySource(TestSource testSource) {
        if (this.shutdown) {
            return;
        }
        this.completionChain.apply(testSource);
    }

    public synchronized void flushPending() {
        if (this.shutdown) {
            return;
        }
        this.completionChain.flushPending();
    }

    /**
     * Runs after a new state is applied; it clears participatedIds so each enrolled test can
     * record participation once more, then sends the report, updates the metrics state, reads
     * stored attributes, persists and notifies listeners.
     */
    private synchronized void onStateUpdated(boolean z, UpdateInfo updateInfo) {
        this.participatedIds.clear();
        List linkedList = new LinkedList<>();
        for (Long id : getEnrolledIds()) {
            linkedList.add(participationRecordFor(id.longValue()));
        }
        if (z) {
            // z selects priority -1 for the report; otherwise the current payload's priority is
            // used.
            this.eventStore.sendReport(-1, getEnrolledIds(), linkedList);
        } else {
            int priority = getCurrentState().getPayload().getPriority();
            this.eventStore.sendReport(priority, getEnrolledIds(), linkedList);
        }
        this.throttler.onEvent(getCurrentSnapshot());
        this.metricsRecorder.setLastState(updateInfo.getStateVersion(), updateInfo.getStateTime());
        Map map;
        try {
            // A RuntimeException from the attribute reader is logged, and an empty map is merged
            // instead, so the state update still finishes.
            map = this.attributeReader.read();
        } catch (RuntimeException e) {
            ApptimizeLog.warningTrackedWithThrowable(TAG, STRINGS[11], e);
            map = new HashMap<>();
        }
        // Results are resent only when the stored attributes actually changed, using the same
        // participation records built above.
        if (this.attributeStore.merge(AttributeKey.STORED, map)) {
            this.eventStore.sendResults(getEnrolledIds(), linkedList);
        }
        this.uploader.persist();
        scheduleRefresh();
        notifyExperimentsProcessed();
    }

    /**
     * Submits a StartListenerTask to the shared scheduled pool instead of running it on the
     * calling thread.
     */
    final synchronized void scheduleRefresh() {
        ThreadPools.scheduled.submit(new StartListenerTask(this));
    }

    /**
     * Copies the listener list under the lock, so listeners added or removed afterwards do not
     * change the set notified in this round; the calls themselves run on the main thread.
     */
    final void notifyExperimentsProcessed() {
        LinkedList linkedList;
        synchronized (this) {
            linkedList = new LinkedList<>(this.processedListeners);
        }
        AppEnvironment.runOnMainThread(new NotifyProcessedTask(this, linkedList));
    }

    /**
     * The listener is read under the lock and the info object is built only if a listener exists;
     * delivery is posted to the main thread.
     */
    private void notifyUnenrolled(TestRecord testRecord, Apptimize.UnenrollmentReason reason) {
        Apptimize.OnTestEnrollmentChangedListener listener;
        synchronized (this) {
            listener = this.enrollmentChangedListener;
        }
        if (listener != null) {
            ApptimizeTestInfo info = buildTestInfo(testRecord);
            AppEnvironment.runOnMainThread(new UnenrollmentNotifier(this, listener, info, reason));
        }
    }

    private void notifyEnrolled(TestRecord testRecord) {
        Apptimize.OnTestEnrollmentChangedListener listener;
        synchronized (this) {
            listener = this.enrollmentChangedListener;
        }
        if (listener != null) {
            ApptimizeTestInfo info = buildTestInfo(testRecord);
            AppEnvironment.runOnMainThread(new EnrollmentNotifier(this, listener, info));
        }
    }

    /**
     * Collects attributes, defaults, feature flags, event log, variant keys, device info and
     * payload priority into the context given to the chain; priority is 0 while no state exists
     * yet.
     */
    final synchronized TargetingContext buildRequestContext() {
        int priority = 0;
        if (getCurrentState() != null) {
            priority = getCurrentState().getPayload().getPriority();
        }
        return new TargetingContext(this.attributeReader, getAttributes(), getDefaultAttributes(), getFeatureFlags(), getEventLog(), getTestVariantKeys(), this.deviceInfoProvider.getDeviceInfo(), priority);
    }

    /**
     * Adding an id that is already present leaves the set unchanged, but the refresh and the
     * persist still run.
     */
    public synchronized void addActiveTest(Long l) {
        if (this.shutdown) {
            return;
        }
        this.activeTestIds.add(l);
        refreshState(Collections.emptyMap(), Collections.emptyMap());
        persistActiveTests();
    }

    public synchronized void removeActiveTest(Long l) {
        if (this.shutdown) {
            return;
        }
        this.activeTestIds.remove(l);
        refreshState(Collections.emptyMap(), Collections.emptyMap());
        persistActiveTests();
    }

    public synchronized void clearActiveTests() {
        if (this.shutdown) {
            return;
        }
        this.activeTestIds.clear();
        refreshState(Collections.emptyMap(), Collections.emptyMap());
        persistActiveTests();
    }

    public synchronized void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    public synchronized void addObserver(EventSink eventSink) {
        this.observers.add(eventSink);
    }

    /**
     * Saving needs an existing ConfigState: with none stored, the error is logged and the active
     * ids are not written.
     */
    public synchronized void persistActiveTests() {
        if (this.shutdown) {
            return;
        }
        ConfigState load = this.stateStore.load();
        if (load == null) {
            ApptimizeLog.error(TAG, STRINGS[0]);
            return;
        }
        this.stateStore.save(load.withActiveTests(this.activeTestIds));
    }

    /**
     * Stores the current time from the threading factory into the saved ConfigState; nothing is
     * written if no state exists yet.
     */
    public synchronized void persistTimestamp() {
        if (this.shutdown) {
            return;
        }
        ConfigState load = this.stateStore.load();
        if (load == null) {
            ApptimizeLog.error(TAG, STRINGS[62]);
            return;
        }
        this.stateStore.save(load.withTimestamp(this.threadingFactory.getCurrentTimeMillis()));
    }

    /**
     * Returns null until a ConfigState has been saved.
     */
    public synchronized Long getStateId() {
        ConfigState load = this.stateStore.load();
        if (load != null) {
            return load.getStateId();
        }
        return null;
    }

    /**
     * In a process that is not local-only, the delta is forwarded through the invoker and the
     * local counter is left untouched. Otherwise the delta is added; for example, a count of 1
     * with num -1 reaches 0, and the chain's queue is flushed under the lock.
     */
    private void adjustActiveCount(Integer num) {
        ApptimizeLog.debugTracked(TAG, STRINGS[3] + num);
        if (!this.apptimizeInstance.getProcessContext().isLocalOnly()) {
            this.activeCountInvoker.invoke(STRINGS[1], num);
            return;
        }
        this.activeCount += num.intValue();
        ApptimizeLog.debugTracked(TAG, STRINGS[2] + this.activeCount);
        if (this.activeCount != 0) {
            return;
        }
        synchronized (this) {
            this.completionChain.flushQueue();
        }
    }

    public void addInitCallback(InitRegistry initRegistry) {
        initRegistry.addCallback(new InitCallbackTask(this));
    }

    public void enqueueEvents(List<ExperimentItem> list) {
        if (this.shutdown) {
            return;
        }
        this.eventStore.sendEvents(list);
    }

    public void removeEvents(List<ExperimentItem> list) {
        if (this.shutdown) {
            return;
        }
        this.eventStore.onEventsSent(list);
    }

    /**
     * Looks up the key in the flag map first and then in the variant map, logging which kind of
     * variant entry was found. The id is resolved before either lookup, so observers are notified
     * of access even when the key maps to an id but neither map has an entry.
     */
    public ExperimentState findExperiment(String str) {
        if (this.shutdown) {
            return null;
        }
        Long l = null;
        try {
            synchronized (this) {
                StateSnapshot snapshot = getCurrentSnapshot();
                if (snapshot == null) {
                    return null;
                }
                l = snapshot.getKeyToId().get(str);
                ExperimentState experimentState = snapshot.getFlagMap().get(str);
                if (experimentState != null) {
                    return experimentState;
                }
                ExperimentState experimentState2 = (ExperimentState) snapshot.getVariantMap().get(str);
                if (experimentState2 != null) {
                    if (experimentState2 instanceof TestExperiment) {
                        ApptimizeLog.debugForced(TAG, STRINGS[67] + Config.nameOf(str) + STRINGS[64]);
                    } else {
                        ApptimizeLog.debugForced(TAG, STRINGS[65] + Config.nameOf(str) + STRINGS[66]);
                    }
                }
                return experimentState2;
            }
        } finally {
            if (l != null) {
                notifyAccessed(l.longValue());
            }
        }
    }

    /**
     * Iterates the copy-on-write observer list without the lock.
     */
    private void notifyAccessed(long j) {
        for (EventSink eventSink : this.observers) {
            eventSink.onTimestamp(j);
        }
    }

    private void notifyEventObservers(String str, EventType eventType, Map<String, Object> map) {
        for (EventSink eventSink : this.observers) {
            eventSink.onEvent(str, eventType, map);
        }
    }

    /**
     * Captures both run listeners and the test record under the lock, and reports the enrollment
     * only when z is true. A payload that is not a TestSource yields no record, so nothing is
     * reported or dispatched.
     */
    private void notifyTestRun(Long l, boolean z) {
        Apptimize.OnExperimentRunListener onExperimentRunListener;
        Apptimize.OnTestRunListener onTestRunListener;
        TestRecord testRecord;
        synchronized (this) {
            StateSnapshot snapshot = getCurrentSnapshot();
            if (snapshot == null) {
                return;
            }
            onExperimentRunListener = this.experimentRunListener;
            onTestRunListener = this.testRunListener;
            ImageRequest payload = snapshot.getConfigState().getPayload();
            if (payload instanceof TestSource) {
                testRecord = ((TestSource) payload).findTest(l.longValue());
                if (z) {
                    reportEnrollment(testRecord);
                }
            } else {
                testRecord = null;
            }
        }
        // The label depends only on whether an experiment-run listener is registered.
        String kind = onExperimentRunListener != null ? STRINGS[34] : STRINGS[36];
        if (testRecord == null) {
            return;
        }
        InvocationListenerHolder.report(new StringBuilder().append(STRINGS[37]).append(z).append(STRINGS[35]).append(kind).append(" ").append(testRecord.getId()).append("").append(testRecord.getName()).append("").append(testRecord.getVariantName()).toString());
        // Each listener that is set gets its own main-thread task, so both can fire for one run.
        if (onExperimentRunListener != null) {
            AppEnvironment.runOnMainThread(new ExperimentRunNotifier(this, onExperimentRunListener, testRecord, z));
        }
        if (onTestRunListener != null) {
            ApptimizeTestInfo info = buildTestInfo(testRecord);
            AppEnvironment.runOnMainThread(new TestRunNotifier(this, onTestRunListener, info, z));
        }
    }

    /**
     * Works only for keys present in the snapshot's flag map. The test-run notification fires on
     * every call, but participation is recorded, sent and turned into exposure attributes only the
     * first time per state, when participatedIds.add returns true.
     */
    public synchronized void participateByKey(String str) {
        if (this.shutdown) {
            return;
        }
        StateSnapshot snapshot = getCurrentSnapshot();
        if (snapshot == null) {
            return;
        }
        Long l = snapshot.getKeyToId().get(str);
        if (l == null) {
            return;
        }
        TestRecord testRecord = findTest(l.longValue());
        if (testRecord == null) {
            return;
        }
        if (snapshot.getFlagMap().containsKey(str)) {
            // The throttler's first-run answer becomes the z flag, which decides whether
            // notifyTestRun also reports the enrollment.
            boolean firstRun = this.throttler.recordFirstRun(l.longValue(), testRecord.getIndex());
            notifyTestRun(l, firstRun);
            if (!this.participatedIds.add(l)) {
                return;
            }
            if (InvocationListenerHolder.listener != null) {
                InvocationListenerHolder.report(STRINGS[10] + l + "" + testRecord.getName() + "" + testRecord.getVariantName());
            }
            this.metricsRecorder.recordParticipation(l.longValue());
            this.eventStore.sendRecord(participationRecordFor(l.longValue()));
            setExposureAttributes(l.longValue());
            this.uploader.persist();
        }
    }

    /**
     * Prefers the chain's current state and falls back to the snapshot's config state; a payload
     * that is not a TestSource gives null.
     */
    private TestRecord findTest(long j) {
        ConfigState state = this.completionChain.getState();
        if (state == null) {
            state = getCurrentSnapshot().getConfigState();
            if (state == null) {
                return null;
            }
        }
        ImageRequest payload = state.getPayload();
        if (!(payload instanceof TestSource)) {
            return null;
        }
        return ((TestSource) payload).findTest(j);
    }

    /**
     * An id with no matching test still produces a record, with -1 as variant and index; for
     * example, id 42 gives (42, -1, -1).
     */
    private TimingRecord participationRecordFor(long j) {
        TestRecord testRecord = findTest(j);
        if (testRecord == null) {
            return new TimingRecord(j, -1L, -1L);
        }
        return new TimingRecord(testRecord.getId(), testRecord.getVariantId(), testRecord.getIndex());
    }

    /**
     * Tests with index -1 get no exposure attributes. Otherwise two keys are built, one from the
     * test id and one from the group, each combined with the variant id, and both are written if
     * either one is missing.
     */
    private void setExposureAttributes(long j) {
        TestRecord testRecord = findTest(j);
        if (testRecord == null) {
            return;
        }
        if (testRecord.getIndex() != -1) {
            String str = "" + j + "" + testRecord.getVariantId();
            String str2 = "" + testRecord.getGroup() + "" + testRecord.getVariantId();
            if (this.attributeStore.get(AttributeKey.TEST_VARIANT, str) == null || this.attributeStore.get(AttributeKey.TEST_VARIANT, str2) == null) {
                ApptimizeLog.verboseForced(TAG, STRINGS[28] + str + STRINGS[31] + str2 + STRINGS[30] + String.valueOf(testRecord.getIndex()));
                // These writes use TEST_VARIANT, which updateAttributes never follows with a
                // refresh, so recording exposure does not start a new state computation.
                setAttribute(AttributeKey.TEST_VARIANT, str, new Integer(testRecord.getIndex()));
                setAttribute(AttributeKey.TEST_VARIANT, str2, new Integer(testRecord.getIndex()));
                return;
            }
            ApptimizeLog.verboseForced(TAG, STRINGS[29]);
        }
    }

    /**
     * Only the first call for an id after a state update records the participation; later calls
     * only renotify the test run with z false, and only when the id is enrolled.
     */
    public void participate(long j) {
        if (this.shutdown) {
            TraceLog.write(STRINGS[56] + j);
            return;
        }
        TraceLog.write(STRINGS[55] + j);
        synchronized (this) {
            if (!this.participatedIds.add(j)) {
                TraceLog.writeFormatted(STRINGS[53], Long.valueOf(j));
                if (getEnrolledIds().contains(j)) {
                    TraceLog.writeFormatted(STRINGS[54], Long.valueOf(j));
                    notifyTestRun(Long.valueOf(j), false);
                }
                return;
            }
        }
        // The participation metric is recorded even for ids that are not enrolled, but the record,
        // the run notification and the exposure attributes are limited to enrolled ids.
        try {
            synchronized (this) {
                this.metricsRecorder.recordParticipation(j);
                if (getEnrolledIds().contains(j)) {
                    TraceLog.writeFormatted(STRINGS[52], Long.valueOf(j));
                    this.eventStore.sendRecord(participationRecordFor(j));
                    TestRecord testRecord = findTest(j);
                    boolean firstRun = false;
                    if (testRecord != null) {
                        firstRun = this.throttler.recordFirstRun(j, testRecord.getIndex());
                    }
                    notifyTestRun(Long.valueOf(j), firstRun);
                    setExposureAttributes(j);
                }
                this.uploader.persist();
            }
        } finally {
            // Runs after the lock is released and even when recording throws, so observers always
            // learn that the id was accessed.
            notifyAccessed(j);
        }
    }

    /**
     * Records the value as a metric, then sends it as an EVENT whose map holds the value under a
     * table key; here observers are notified while the lock is held.
     */
    public void track(String str, double d) {
        if (this.shutdown) {
            return;
        }
        synchronized (this) {
            this.metricsRecorder.recordMetric(str, d);
            Map<String, Object> map = new HashMap<>();
            map.put(STRINGS[61], d);
            this.eventStore.sendEvent(str, EventType.EVENT, map);
            notifyEventObservers(str, EventType.EVENT, map);
            this.uploader.persist();
        }
    }

    /**
     * Counts the event as 1.0 and sends it with an empty attribute map.
     */
    public void track(String str) {
        if (this.shutdown) {
            return;
        }
        synchronized (this) {
            this.metricsRecorder.recordMetric(str, 1.0);
            HashMap<String, Object> map = new HashMap<>();
            this.eventStore.sendEvent(str, EventType.EVENT, map);
            notifyEventObservers(str, EventType.EVENT, map);
            this.uploader.persist();
        }
    }

    /**
     * A null name is still reported to the invocation listener and only then rejected with a
     * NullPointerException, before any observer or queue sees it.
     */
    public void track(String str, EventType eventType, Map<String, Object> map) {
        if (this.shutdown) {
            return;
        }
        if (InvocationListenerHolder.listener != null) {
            InvocationListenerHolder.report(STRINGS[60] + eventType + STRINGS[57] + (str == null ? STRINGS[58] : str) + "");
        }
        if (str == null) {
            throw new NullPointerException(STRINGS[59]);
        }
        notifyEventObservers(str, eventType, map);
        synchronized (this) {
            // SCREEN and SESSION_START events are queued but add no metric; other types count 1.0
            // under the type's prefix plus the derived metric name.
            if (eventType != EventType.SCREEN && eventType != EventType.SESSION_START) {
                this.metricsRecorder.recordMetric(eventType.getV3Prefix() + metricName(str, eventType, map), 1.0);
            }
            this.eventStore.sendEvent(str, eventType, map);
            this.uploader.persist();
        }
    }

    /**
     * Only ATTRIBUTE_CHANGE and PAGE_VIEW events get a composite name built from entries of the
     * map; every other type keeps the event name unchanged.
     */
    private static String metricName(String str, EventType eventType, Map<String, Object> map) {
        if (eventType != EventType.ATTRIBUTE_CHANGE && eventType != EventType.PAGE_VIEW) {
            return str;
        }
        String str2 = "";
        if (map.containsKey(STRINGS[14])) {
            str2 = str2 + map.get(STRINGS[27]);
        }
        if (STRINGS[26].equals(map.get(STRINGS[18]))) {
            if (map.containsKey(STRINGS[23])) {
                // A separator is added only when something was already collected, so no separator
                // ever starts the name.
                if (str2.length() > 0) {
                    str2 = str2 + STRINGS[20];
                }
                str2 = str2 + map.get(STRINGS[22]);
            }
        } else if (STRINGS[21].equals(map.get(STRINGS[17])) && map.containsKey(STRINGS[13])) {
            if (str2.length() > 0) {
                str2 = str2 + STRINGS[25];
            }
            str2 = str2 + map.get(STRINGS[19]);
        }
        // When none of the looked-up entries are present, the composite stays empty, and for these
        // two types the event name itself is not used.
        if (!map.containsKey(STRINGS[16])) {
            return str2;
        }
        if (str2.length() > 0) {
            return str2 + STRINGS[24] + map.get(STRINGS[12]) + "";
        }
        return str2 + map.get(STRINGS[15]);
    }

    /**
     * Queues the data map as a metric only; it records nothing in the metrics recorder and
     * notifies no observers.
     */
    public void trackData(String str, Map<String, Object> map) {
        if (this.shutdown) {
            return;
        }
        synchronized (this) {
            this.eventStore.sendMetric(str, map);
            this.uploader.persist();
        }
    }

    /**
     * Observers are notified before the lock is taken, unlike track(String), which notifies while
     * holding it.
     */
    public void trackEvent(String str) {
        if (this.shutdown) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        notifyEventObservers(str, EventType.EVENT, map);
        synchronized (this) {
            this.metricsRecorder.recordMetric(str, 1.0);
            this.eventStore.sendEvent(str, EventType.EVENT, map);
            this.uploader.persist();
        }
    }

    /**
     * Uses recordValue rather than recordMetric, and puts the value under a different table key
     * than track(String, double) does.
     */
    public void trackValue(String str, double d) {
        if (this.shutdown) {
            return;
        }
        synchronized (this) {
            this.metricsRecorder.recordValue(str, d);
            Map<String, Object> map = new HashMap<>();
            map.put(STRINGS[71], d);
            this.eventStore.sendEvent(str, EventType.EVENT, map);
            notifyEventObservers(str, EventType.EVENT, map);
            this.uploader.persist();
        }
    }

    /**
     * Collects the state, update info, attributes, last update time, pending events and entries
     * under the lock, then sends the request outside it so other calls are not blocked during
     * network I/O. Without a state or with no entries, nothing is sent.
     */
    public void uploadPendingEvents() {
        if (this.shutdown) {
            return;
        }
        ConfigState state;
        UpdateInfo updateInfo;
        Map current;
        Map all;
        long lastUpdate;
        List pending;
        List entries;
        synchronized (this) {
            state = this.completionChain.getState();
            if (state == null) {
                ApptimizeLog.info(TAG, STRINGS[32]);
                return;
            }
            updateInfo = this.metricsRecorder.getUpdateInfo();
            current = this.attributeStore.getCurrent();
            all = this.attributeStore.getAll();
            lastUpdate = this.metricsRecorder.getLastUpdate();
            pending = this.eventStore.loadPending();
            entries = state.getPayload().getEntries();
            if (entries == null || entries.size() == 0) {
                ApptimizeLog.info(TAG, STRINGS[33]);
                return;
            }
        }
        HttpURLConnection sendRequest = this.uploader.sendRequest(entries, state, updateInfo, current, all, lastUpdate, pending, getCurrentSnapshot());
        // Update info is recorded and pending events are uploaded only when a connection was
        // returned.
        if (sendRequest != null) {
            this.metricsRecorder.recordUpdate(updateInfo);
            this.eventStore.upload(pending, sendRequest);
        }
    }

    /**
     * The flag is set first, so unsynchronized checks stop accepting new work while the event
     * store is flushed and the recorder and uploader stop.
     */
    public synchronized void stop() {
        this.shutdown = true;
        this.eventStore.flush();
        this.metricsRecorder.stop();
        this.uploader.stop();
    }

    /**
     * After shutdown, or before any snapshot exists, a fresh empty list is returned.
     */
    public synchronized List<Reference> getActiveExperiments() {
        if (this.shutdown) {
            return new ArrayList<>();
        }
        StateSnapshot snapshot = this.completionChain.getSnapshot();
        if (snapshot == null) {
            return new ArrayList<>();
        }
        return snapshot.getReferences();
    }

    public synchronized ConfigState getCurrentState() {
        return this.completionChain.getState();
    }

    public synchronized void setAttributes(Map<String, Object> map) {
        updateAttributes(AttributeKey.USER, map);
    }

    /**
     * Wraps the single key and value in an AttributeSetTask, which is passed as the Map argument
     * of updateAttributes.
     */
    public synchronized void setAttribute(AttributeKey attributeKey, String str, Object obj) {
        updateAttributes(attributeKey, new AttributeSetTask(this, str, obj));
    }

    /**
     * A refresh follows only when the merge reports a change and the scope is not TEST_VARIANT, so
     * exposure writes never trigger a new state computation.
     */
    public synchronized void updateAttributes(AttributeKey attributeKey, Map<String, Object> map) {
        if (this.shutdown) {
            return;
        }
        boolean changed = this.attributeStore.merge(attributeKey, map);
        if (!changed || attributeKey == AttributeKey.TEST_VARIANT) {
            return;
        }
        refreshAfterAttributeChange(STRINGS[38]);
    }

    public synchronized void clearAttribute(AttributeKey attributeKey) {
        clearAttributes(Arrays.asList(new AttributeKey[]{attributeKey}));
    }

    /**
     * Refreshes after clearing even if nothing was stored or the list is empty.
     */
    public synchronized void clearAttributes(List<AttributeKey> list) {
        if (this.shutdown) {
            return;
        }
        for (AttributeKey attributeKey : list) {
            this.attributeStore.clear(attributeKey);
        }
        refreshAfterAttributeChange(STRINGS[63]);
    }

    /**
     * Refreshes only when the current payload is a TestSource; before any state exists this does
     * nothing.
     */
    private synchronized void refreshAfterAttributeChange(String str) {
        ConfigState state = this.completionChain.getState();
        if (state == null || !(state.getPayload() instanceof TestSource)) {
            return;
        }
        refreshState(Collections.emptyMap(), Collections.emptyMap(), new InternalUpdateTask(this, str));
    }

    /**
     * Looks up an optional class by name. A missing class is logged as info and a missing method
     * as an error; if only the second lookup fails, the first method stays set, which is why
     * reportEnrollment checks both.
     */
    private synchronized void loadTrackingMethods() {
        try {
            Class<?> cls = Class.forName(STRINGS[7]);
            this.enrollmentReportMethod = cls.getDeclaredMethod(STRINGS[5], String.class, Map.class);
            this.participationReportMethod = cls.getDeclaredMethod(STRINGS[6], String.class, String[].class);
            ApptimizeLog.infoForced(TAG, STRINGS[4]);
        } catch (ClassNotFoundException e) {
            ApptimizeLog.infoForced(TAG, STRINGS[8]);
        } catch (NoSuchMethodException e2) {
            ApptimizeLog.errorForced(TAG, STRINGS[9]);
        }
    }

    /**
     * Calls both static hooks with a null receiver: first with a map naming the test and its
     * variant, then with an array holding one test-plus-variant string for each test the user has
     * participated in.
     */
    public synchronized void reportEnrollment(TestRecord testRecord) {
        if (this.enrollmentReportMethod == null || this.participationReportMethod == null || !this.trackEnrollments) {
            return;
        }
        try {
            String str = STRINGS[44];
            String name = testRecord.getName();
            String variantName = testRecord.getVariantName();
            Map<String, Object> map = new HashMap<>();
            map.put(STRINGS[46], testRecord.getName());
            map.put(STRINGS[48], testRecord.getVariantName());
            map.put(STRINGS[45], name + "" + variantName);
            // Only the two reflection exceptions are caught and logged; any other exception from
            // the hook propagates to the caller.
            this.enrollmentReportMethod.invoke(null, str, map);
            Map<String, ApptimizeTestInfo> testInfo = getTestInfo();
            ArrayList<String> list = new ArrayList<>();
            for (String key : testInfo.keySet()) {
                ApptimizeTestInfo info = testInfo.get(key);
                if (info.userHasParticipated()) {
                    list.add(info.getTestName() + "" + info.getEnrolledVariantName());
                }
            }
            this.participationReportMethod.invoke(null, str, list.toArray(new String[list.size()]));
        } catch (IllegalAccessException e) {
            ApptimizeLog.errorForced(TAG, STRINGS[43]);
        } catch (InvocationTargetException e2) {
            ApptimizeLog.errorForced(TAG, STRINGS[47]);
        }
    }

    /**
     * Start date is null without a start time; the last-run date comes from the throttler's counts
     * for the id; exposure defaults to 0 when no TEST_VARIANT entry exists for the test and
     * variant key.
     */
    private ApptimizeTestInfo buildTestInfo(TestRecord testRecord) {
        Long id = testRecord.getId();
        Date date = null;
        if (testRecord.getStartTime() != null) {
            date = new Date(testRecord.getStartTime().longValue());
        }
        Map counts = this.throttler.getCounts();
        Date date2 = null;
        if (counts.containsKey(id)) {
            date2 = new Date(((Long) counts.get(id)).longValue());
        }
        String key = "" + id + "" + testRecord.getVariantId();
        Integer exposure = (Integer) this.attributeStore.get(AttributeKey.TEST_VARIANT, key);
        if (exposure == null) {
            exposure = 0;
        }
        return new ApptimizeTestInfo(testRecord.getName(), testRecord.getGroup(), testRecord.getRunId(), testRecord.getVariantName(), id, date, date2, this.throttler.allow(id.longValue()), testRecord.getVariantId(), testRecord.getIndex(), exposure, getCustomUserId(), getInstallId());
    }

    /**
     * Returns an unmodifiable map keyed by test name for enrolled tests only. Ids without a
     * matching test are logged and skipped, and if two tests share a name, the one processed later
     * replaces the earlier.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfo() {
        Map<String, ApptimizeTestInfo> map = new HashMap<>();
        ConfigState state = this.completionChain.getState();
        if (state == null) {
            return Collections.unmodifiableMap(map);
        }
        ImageRequest payload = state.getPayload();
        if (!(payload instanceof TestSource)) {
            return Collections.unmodifiableMap(map);
        }
        TestSource testSource = (TestSource) payload;
        for (Long id : getEnrolledIds()) {
            TestRecord testRecord = testSource.findTest(id.longValue());
            if (testRecord == null) {
                ApptimizeLog.errorForced(TAG, STRINGS[69] + id + STRINGS[70]);
                continue;
            }
            ApptimizeTestInfo info = buildTestInfo(testRecord);
            map.put(testRecord.getName(), info);
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Unlike getTestInfo, this covers every test in the payload, keyed by id, and each inner map
     * is also unmodifiable.
     */
    public synchronized Map<Long, Map<String, Object>> getTestMetadata() {
        Map<Long, Map<String, Object>> map = new HashMap<>();
        ConfigState state = this.completionChain.getState();
        if (state == null) {
            return Collections.unmodifiableMap(map);
        }
        ImageRequest payload = state.getPayload();
        if (!(payload instanceof TestSource)) {
            return Collections.unmodifiableMap(map);
        }
        for (TestRecord testRecord : ((TestSource) payload).getTests()) {
            Map<String, Object> entry = new HashMap<>();
            entry.put(STRINGS[42], testRecord.getId());
            entry.put(STRINGS[41], testRecord.getVariantName());
            entry.put(STRINGS[40], testRecord.getGroup());
            entry.put(STRINGS[39], testRecord.getName());
            map.put(testRecord.getId(), Collections.unmodifiableMap(entry));
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Does nothing when the id is unchanged. Otherwise the old snapshot's tests are unenrolled
     * first, then the id is given to the event store and the chain, user-scoped attributes are
     * cleared (which refreshes), and the new snapshot is announced against null.
     */
    public synchronized void setCustomUserId(String str) {
        if (!StringUtil.equal(this.customUserId, str)) {
            notifyUnenrolledForUserChange(this.completionChain.getSnapshot());
            this.customUserId = str;
            this.eventStore.track(str);
            this.completionChain.setCustomUserId(str);
            clearAttributes(Arrays.asList(new AttributeKey[]{AttributeKey.USER, AttributeKey.USER_PROFILE, AttributeKey.USER_GOALS, AttributeKey.USER_COUNTS, AttributeKey.USER_DATES}));
            onSnapshotChanged(null, this.completionChain.getSnapshot());
        }
    }

    public String getCustomUserId() {
        return this.customUserId;
    }

    synchronized UpdateInfo metricsUpdateInfo() {
        return this.metricsRecorder.getUpdateInfo();
    }

    public String getInstallId() {
        return this.installId;
    }

    public synchronized void setExperimentRunListener(Apptimize.OnExperimentRunListener onExperimentRunListener) {
        this.experimentRunListener = onExperimentRunListener;
    }

    public synchronized void setTestRunListener(Apptimize.OnTestRunListener onTestRunListener) {
        this.testRunListener = onTestRunListener;
    }

    public synchronized void setTestEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener) {
        this.enrollmentChangedListener = onTestEnrollmentChangedListener;
    }

    public synchronized void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.processedListeners.add(onExperimentsProcessedListener);
    }

    public synchronized void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.processedListeners.remove(onExperimentsProcessedListener);
    }

    /**
     * Enrollment is owned by the chain; this just delegates under the lock.
     */
    final synchronized Set<Long> getEnrolledIds() {
        return this.completionChain.getEnrolledIds();
    }

    public synchronized AttributeReader getUserStateHolder() {
        return this.attributeReader;
    }

    public synchronized StateSnapshot getCurrentSnapshot() {
        return this.completionChain.getSnapshot();
    }

    /**
     * Returns a read-only view over the store's map rather than a copy.
     */
    public synchronized Map<String, Object> getAttributes() {
        return Collections.unmodifiableMap(this.attributeStore.getAll());
    }

    public synchronized Map<String, Object> getDefaultAttributes() {
        return this.attributeStore.getDefaults();
    }

    public synchronized Map<String, Object> getAttributesFor(AttributeScope attributeScope) {
        return this.attributeStore.getFor(attributeScope);
    }

    public synchronized Map<String, Object> getAttributesByScope(AttributeKey attributeKey) {
        return this.attributeStore.getScoped(attributeKey);
    }

    public synchronized Map<String, Boolean> getFeatureFlags() {
        return Collections.unmodifiableMap(this.featureFlagStore.getFlags());
    }

    public synchronized Map<String, Set<String>> getTestVariantKeys() {
        return Collections.unmodifiableMap(this.configProvider.getVariantKeys());
    }

    public synchronized List<Map<String, Object>> getEventLog() {
        return Collections.unmodifiableList(this.eventCache.getEntries());
    }

    /**
     * Static form of getAttributesByScope for callers that hold only an AttributeStore.
     */
    public static Map<String, Object> getAttributesFromStore(AttributeStore attributeStore, AttributeKey attributeKey) {
        return attributeStore.getScoped(attributeKey);
    }

    // Entry points for the callback classes, which cannot reach the private members directly
    static void runStateUpdated(ExperimentManager manager, boolean z, UpdateInfo updateInfo) {
        manager.onStateUpdated(z, updateInfo);
    }

    static void runSnapshotChanged(ExperimentManager manager, StateSnapshot stateSnapshot, StateSnapshot stateSnapshot2) {
        manager.onSnapshotChanged(stateSnapshot, stateSnapshot2);
    }

    static void runNotifyEnrolled(ExperimentManager manager, TestRecord testRecord) {
        manager.notifyEnrolled(testRecord);
    }

    static void runNotifyUnenrolled(ExperimentManager manager, TestRecord testRecord, Apptimize.UnenrollmentReason reason) {
        manager.notifyUnenrolled(testRecord, reason);
    }

    static void runStateReused(ExperimentManager manager, boolean z, UpdateInfo updateInfo) {
        manager.onStateReused(z, updateInfo);
    }

    static void runAdjustActiveCount(ExperimentManager manager, Integer num) {
        manager.adjustActiveCount(num);
    }

    /**
     * Goes through the two-map overload, so the refresh ends with a StateRefreshTask.
     */
    static void runRefreshState(ExperimentManager manager, Map map, Map map2) {
        manager.refreshState(map, map2);
    }

    /**
     * Gives callback classes the same -1 fallback for unknown ids that participationRecordFor
     * applies.
     */
    static TimingRecord runParticipationRecordFor(ExperimentManager manager, long j) {
        return manager.participationRecordFor(j);
    }
}
