/*
 * Builds and wires the SDK in a single run on the calling thread. It loads properties, creates the
 * instance, storage and crash guard, runs the caller-thread setup step, and chooses how this
 * process joins cross-process sync. Then it builds the stores, the HTTP client, the uploader and
 * the experiment manager, and adds view tracking and an optional dashboard connection. After that
 * it publishes the core, starts a config fetch and a watchdog thread, and runs the metadata update
 * last. Order matters: later parts take earlier ones as arguments, and ServiceBase.core is set
 * only once every part it holds exists.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Properties;
import java.util.Random;

/** The facade's setup: builds the SDK's parts and joins them. */
final class SetupTask extends BaseTask {
    static final String EVENT_STORE = "sdk_events";
    static final String STATE_STORE = "sdk_state";
    static final int WATCHDOG_INTERVAL_MS = 5000;

    final Context context;
    final String appKey;
    final ApptimizeOptions options;

    SetupTask(Context context, String appKey, ApptimizeOptions options) {
        this.context = context;
        this.appKey = appKey;
        this.options = options;
    }

    @Override
    public void run() {
        Properties properties = Apptimize.loadProperties(this.context);
        boolean debug = SdkCore.isDebugEnabled(properties);
        ApptimizeInstance instance = new SdkCoreProvider().get();
        Apptimize.instance = instance;
        PreferenceStore.getInstance().openStorage(this.context);
        Apptimize.crashGuard = new ApptimizeConfigCache(this.context, instance, true, debug);
        new SetupStep(this).run();
        // Only the process whose name equals the application's process name installs the
        // ProcessSyncManager; every other process binds a MessageHandler instead.
        if (this.context.getApplicationInfo().processName.equals(Application.getProcessName())) {
            SyncService.setManager(new ProcessSyncManager(instance.getProcessContext(), this.context, instance.getRegistry()));
        } else {
            new MessageHandler(this.context, instance.getProcessContext()).bind();
        }

        String installId = AppEnvironment.getStoredInstallId(this.context, instance);
        // Events and state use separate stores, named by EVENT_STORE and STATE_STORE; the one
        // event store is shared by the cache, uploader, backlog, throttler and manager.
        StorageProvider eventStorage = new StorageProvider(this.context, EVENT_STORE);
        StorageProvider stateStorage = new StorageProvider(this.context, STATE_STORE);
        AttributeStore attributes = new AttributeStore(installId);
        ImageConfig imageConfig = new ImageConfig(this.context);
        DeviceInfo deviceInfo = DeviceInfo.current();
        String serverUrl = this.options.getServerUrl();
        // The single server URL is passed twice to ClientSettings and may be null, in which case
        // no config fetch is started below.
        HttpApiClient client = new HttpApiClient(new ClientSettings(serverUrl, serverUrl), new Random(), deviceInfo,
                this.appKey, instance, imageConfig);
        StopController stopController = new StopController(client, ThreadPools.scheduled);
        EventCache eventCache = new EventCache(eventStorage, instance);
        EventUploader uploader = new EventUploader(eventStorage, attributes, eventCache, new UploaderRegistry(), instance,
                new EventBacklog(eventStorage, stopController), new TaskExecutor(ThreadPools.executor));
        ActivityScheduler scheduler = new ActivityScheduler();
        ImageLoader images = new ImageLoader(this.context, scheduler, ThreadPools.defaultPool, imageConfig, instance);
        // Both HashMap arguments start empty, and the state store is built on the state storage's
        // data store, while both raw stores are also passed on.
        ExperimentManager experiments = new ExperimentManager(new StateStore(stateStorage.getDataStore(), instance),
                uploader, eventCache, new MetricsRecorder(), attributes, new FeatureFlagStore(), new ConfigProvider(),
                new EventThrottler(eventStorage, instance), Apptimize.experimentRunListener, null,
                Apptimize.testEnrollmentListener, Apptimize.processedListeners(), new AttributeReader(attributes),
                AppEnvironment.getVersionName(this.context), installId, AppEnvironment.getStoredUserId(this.context),
                new HashMap<String, Object>(), new HashMap<String, Object>(), stateStorage, eventStorage, images,
                stopController, this.context, instance, new DeviceInfoProvider(deviceInfo),
                true, true);
        // Links the manager into the instance before the tracker, which takes both, is created.
        instance.attach(experiments);
        ViewTracker tracker = new ViewTracker(this.context, experiments, images, scheduler, instance, false);
        // The tracker hears of each processed experiments update through ApplyChangesListener.
        experiments.addExperimentsProcessedListener(new ApplyChangesListener(tracker));
        // The lifecycle and foreground trackers are optional statics; when one is null, its
        // activity hooks or its dashboard binding are not set up.
        if (Apptimize.lifecycleMonitor != null) {
            Apptimize.lifecycleMonitor.register(new ActivityTargetCallbacks(tracker.getListener()));
        }
        Apptimize.experimentManager = experiments;
        ConfigFetcher fetcher = new ConfigFetcher(client, experiments, instance);
        ServerMessageHandler handler = null;
        // The dashboard handler exists only with a dashboard URL; otherwise it stays null and
        // SdkCore is given null. The ImageListener is created with the handler and is not kept
        // here.
        if (this.options.getDashboardUrl() != null) {
            handler = new ServerMessageHandler(this.appKey, installId, serverUrl, this.options.getDashboardUrl(),
                    new WebSocketFactory(null), experiments, fetcher, instance, false);
            new ImageListener(handler, images, tracker.getRegistry(), scheduler, instance.getThreadingFactory());
            if (Apptimize.foregroundTracker != null) {
                handler.bindTo(Apptimize.foregroundTracker);
            }
        }
        // Set only after every part it holds exists, so tasks reading ServiceBase.core, such as
        // InstanceTask, see either null or a complete core.
        ServiceBase.core = new SdkCore(experiments, handler, instance, this.context, this.appKey, eventStorage,
                stateStorage, this.options, properties, debug);
        if (serverUrl != null) {
            // The first config fetch runs on the default pool, so run returns without waiting for
            // the network.
            ThreadPools.defaultPool.execute(new FetchConfigTask(fetcher));
        }
        // The watchdog is given WATCHDOG_INTERVAL_MS, 5000 ms, as its interval, and as a daemon it
        // does not keep the process alive.
        PollingThread watchdog = new PollingThread(new ApptimizeCore(), WATCHDOG_INTERVAL_MS, null);
        watchdog.setDaemon(true);
        watchdog.start();
        // Runs on this thread as the last step, after the core is published.
        new MetaDataUpdateTask(this.options, new WaitReason(Apptimize.logTag)).run();
    }
}
