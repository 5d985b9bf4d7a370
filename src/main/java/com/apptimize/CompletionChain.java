/*
 * Owns the config state and snapshot, and orders the work that changes them. Payloads run through
 * the interceptor stages and are then installed: installSource builds a snapshot, writes the state
 * to the StateStore, swaps the snapshot in, updates feature flags and reports the old and new
 * snapshots to the manager. All work goes through a queue that enqueue flushes at once on the
 * calling thread, so tasks run in submission order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns config payloads into the running state: each payload goes through the pipeline stages, then becomes the new
 * state and snapshot, is stored, and the manager is told. At the first refresh it restores the stored state.
 */
public class CompletionChain {
    static final String TAG = CompletionChain.class.getSimpleName();

    private final StateStore stateStore;
    private final StorageProvider storageProvider;
    private final InterceptorList interceptors;
    private final ExperimentManager manager;
    private final FeatureFlagStore featureFlagStore;
    private final ApptimizeInstance instance;
    /**
     * Copy-on-write, so adding a callback never disturbs a traversal already under way on another
     * thread.
     */
    final List<StartCallback> startCallbacks = new CopyOnWriteArrayList<>();
    private final LinkedList<BaseTask> queue = new LinkedList<>();
    private ConfigState state;
    private StateSnapshot snapshot;
    /**
     * Set by the first refresh whether or not a stored snapshot was found, so restoring is tried
     * only once.
     */
    private boolean restored;

    public CompletionChain(StateStore stateStore, StorageProvider storageProvider, StorageProvider eventStorage, List<PipelineStage> interceptors, ExperimentManager manager, DeviceInfoProvider deviceInfoProvider, FeatureFlagStore featureFlagStore, String installId, String customUserId, String appVersion, ApptimizeInstance instance, int configVersion) {
        this.stateStore = stateStore;
        this.storageProvider = storageProvider;
        this.interceptors = InterceptorList.of(interceptors);
        this.manager = manager;
        this.featureFlagStore = featureFlagStore;
        this.instance = instance;
    }

    /** The task that runs the remaining stages on a payload, then the callback. */
    static BaseTask next(ImageRequest request, InterceptorList stages, BaseTask callback) {
        // The stages run first and the callback last; process nests ChainCompleteTask and
        // InstallStateTask inside this callback.
        return new InterceptorStepTask(stages, callback, request);
    }

    public void addStartCallback(StartCallback callback) {
        this.startCallbacks.add(callback);
    }

    /**
     * Re-applies the current state with the given active tests; at the first call restores the stored state and
     * tells the start callbacks.
     */
    public synchronized void refresh(UpdateInfo updateInfo, Set<Long> activeIds, TargetingContext context, ApplyStateTask task) {
        boolean changed = false;
        if (!this.restored) {
            this.restored = true;
            // Loaded only on the first refresh. A stored snapshot is installed before the active
            // ids are compared, so the comparison below sees the restored state.
            StateSnapshot stored = PayloadParser.loadConfig(this.storageProvider.getDataStore(), this.instance);
            if (stored != null) {
                install(stored);
                changed = true;
            }
            // The notice runs on ThreadPools.scheduled rather than here, so it may come after
            // refresh returns.
            ThreadPools.scheduled.submit(new StartNotifyTask(this));
        }
        // Set equality, so the same ids in any order count as unchanged; when there is no state
        // yet, nothing is compared.
        if (this.state != null && !this.state.getActiveIds().equals(activeIds)) {
            this.state = this.state.withActiveTests(activeIds);
            changed = true;
        }
        // The task learns whether anything changed, then runs through the queue.
        task.setStateChanged(changed);
        enqueue(task);
    }

    /** Processes a payload from the server; one equal to the current (same address hash and ETag) is reused. */
    public synchronized void process(TestSource source, String urlHash, String etag, boolean force, UpdateInfo updateInfo, Set<Long> activeIds, TargetingContext context) {
        ApplyStateTask done = new ApplyStateTask(this.manager, false, updateInfo, null);
        // Example: when urlHash "h" and etag "e" match the current state, the payload skips the
        // stages and the task is told nothing changed. Passing force, a different value, or having
        // no state yet sends the payload through the stages.
        if (!force && this.state != null && StringUtil.equal(urlHash, this.state.getUrlHash()) && StringUtil.equal(etag, this.state.getEtag())) {
            done.setStateChanged(false);
            enqueue(done);
            return;
        }
        // Order of execution: the interceptor stages, then ChainCompleteTask's log, then
        // InstallStateTask, which holds done.
        enqueue(next(source, this.interceptors, new ChainCompleteTask(this, new InstallStateTask(this, source, urlHash, etag, activeIds, done))));
    }

    public synchronized void process(TestSource source, String urlHash, String etag, UpdateInfo updateInfo, Set<Long> activeIds, TargetingContext context) {
        process(source, urlHash, etag, false, updateInfo, activeIds, context);
    }

    /** Applies a payload at once (from the dashboard), whatever the current one is. */
    public synchronized void apply(TestSource source) {
        // Keeps the current active tests, or none when there is no state yet.
        Set<Long> activeIds = this.state == null ? new HashSet<Long>() : this.state.getActiveIds();
        ApplyStateTask done = new ApplyStateTask(this.manager, false, this.manager.metricsUpdateInfo(), null);
        // Hash and ETag are passed as null, and there is no equality check, so the stages always
        // run.
        enqueue(next(source, this.interceptors, new ChainCompleteTask(this, new InstallStateTask(this, source, null, null, activeIds, done))));
    }

    /**
     * Makes a processed payload the state: builds its snapshot, stores both and tells the manager. A payload whose
     * snapshot cannot be built leaves the previous state.
     */
    boolean installSource(TestSource source, String urlHash, String etag, Set<Long> activeIds) {
        // The same millisecond reading is passed to ConfigState twice, once boxed.
        long now = System.currentTimeMillis();
        ConfigState newState = new ConfigState(source, Long.valueOf(now), activeIds, now, etag, urlHash);
        StateSnapshot built;
        try {
            JSONObject config = new JSONObject();
            config.put(PayloadParser.STRINGS[0], newState.toJson());
            // putOpt leaves the key out when there are no assignments.
            config.putOpt(PayloadParser.STRINGS[8], source.getAssignments());
            built = PayloadParser.buildConfig(config, this.instance);
        } catch (JSONException | RuntimeException e) {
            ApptimizeLog.warningWithThrowable(TAG, "Config rejected", e);
            return false;
        }
        if (built == null) {
            ApptimizeLog.warning(TAG, "Config rejected");
            return false;
        }
        StateSnapshot old;
        // Reentrant, since callers may already hold this monitor. The store is written before the
        // swap, so if write throws, the in-memory state stays as it was.
        synchronized (this) {
            this.stateStore.write(newState, source.getAssignments());
            old = install(built);
        }
        // Called outside the lock taken here, with the previous snapshot (null on the first
        // install) and the new one.
        ExperimentManager.runSnapshotChanged(this.manager, old, built);
        return true;
    }

    /** Makes the snapshot current; returns the one before. */
    private StateSnapshot install(StateSnapshot newSnapshot) {
        StateSnapshot old = this.snapshot;
        // The state comes from the snapshot, not from the ConfigState built in installSource.
        this.state = newSnapshot.getConfigState();
        this.snapshot = newSnapshot;
        // Feature flags follow every swap, including the restore in refresh.
        this.featureFlagStore.setFlags(newSnapshot.getEnabledKeys());
        return old;
    }

    private void enqueue(BaseTask task) {
        // Not synchronized itself; every caller holds the monitor when it adds a task.
        this.queue.add(task);
        flushQueue();
    }

    /** Runs the queued work in order. */
    public void flushQueue() {
        List<BaseTask> tasks;
        // The queue is copied and cleared under the lock, and the tasks then run outside this
        // block; when the caller is a synchronized method, it still holds the monitor. A task that
        // enqueues more work triggers a nested flush, so that work runs before the rest of the
        // copied batch.
        synchronized (this) {
            tasks = new ArrayList<>(this.queue);
            this.queue.clear();
        }
        for (BaseTask task : tasks) {
            task.run();
        }
    }

    public void flushPending() {
        flushQueue();
    }

    public synchronized ConfigState getState() {
        return this.state;
    }

    public synchronized StateSnapshot getSnapshot() {
        return this.snapshot;
    }

    public synchronized Set<Long> getEnrolledIds() {
        // Returns an empty immutable set when there is no snapshot; otherwise returns a fresh copy
        // the caller may change.
        if (this.snapshot == null) {
            return Collections.emptySet();
        }
        return new HashSet<>(this.snapshot.getActiveIds());
    }

    /** The state does not depend on the customer user id: the manager keeps it. */
    public void setCustomUserId(String customUserId) {
    }
}
