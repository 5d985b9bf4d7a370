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

    final Context val$context;
    final String val$appKey;
    final ApptimizeOptions val$options;

    SetupTask(Context context, String appKey, ApptimizeOptions options) {
        this.val$context = context;
        this.val$appKey = appKey;
        this.val$options = options;
    }

    @Override
    public void run() {
        Properties properties = Apptimize.loadProperties(this.val$context);
        boolean debug = SdkCore.isDebugEnabled(properties);
        ApptimizeInstance instance = new SdkCoreProvider().get();
        Apptimize.stateStore = instance;
        PreferenceStore.getInstance().openStorage(this.val$context);
        Apptimize.controller = new ApptimizeConfigCache(this.val$context, instance, true, debug);
        new SetupStep(this).run();
        if (this.val$context.getApplicationInfo().processName.equals(Application.getProcessName())) {
            SyncService.setManager(new ProcessSyncManager(instance.getComponentFactory(), this.val$context, instance.getRegistry()));
        } else {
            new MessageHandler(this.val$context, instance.getComponentFactory()).bind();
        }

        String installId = AppEnvironment.getStoredInstallId(this.val$context, instance);
        StorageProvider eventStorage = new StorageProvider(this.val$context, EVENT_STORE);
        StorageProvider stateStorage = new StorageProvider(this.val$context, STATE_STORE);
        AttributeStore attributes = new AttributeStore(installId);
        ImageConfig imageConfig = new ImageConfig(this.val$context);
        DeviceInfo deviceInfo = DeviceInfo.current();
        String serverUrl = this.val$options.getServerUrl();
        HttpApiClient client = new HttpApiClient(new ClientSettings(serverUrl, serverUrl), new Random(), deviceInfo,
                this.val$appKey, instance, imageConfig);
        StopController stopController = new StopController(client, ThreadPools.scheduled);
        EventCache eventCache = new EventCache(eventStorage, instance);
        EventUploader uploader = new EventUploader(eventStorage, attributes, eventCache, new UploaderRegistry(), instance,
                new EventBacklog(eventStorage, stopController), new TaskExecutor(ThreadPools.executor));
        ActivityScheduler scheduler = new ActivityScheduler();
        ImageLoader images = new ImageLoader(this.val$context, scheduler, ThreadPools.defaultPool, imageConfig, instance);
        ExperimentManager experiments = new ExperimentManager(new StateStore(stateStorage.getDataStore(), instance),
                uploader, eventCache, new MetricsRecorder(), attributes, new FeatureFlagStore(), new ConfigProvider(),
                new EventThrottler(eventStorage, instance), Apptimize.experimentRunListener, null,
                Apptimize.testEnrollmentListener, Apptimize.processedListeners(), new AttributeReader(attributes),
                AppEnvironment.getVersionName(this.val$context), installId, AppEnvironment.getStoredUserId(this.val$context),
                new HashMap<String, Object>(), new HashMap<String, Object>(), stateStorage, eventStorage, images,
                stopController, this.val$context, instance, new DeviceInfoProvider(deviceInfo),
                true, true);
        instance.attach(experiments);
        ViewTracker tracker = new ViewTracker(this.val$context, experiments, images, scheduler, instance, false);
        experiments.addExperimentsProcessedListener(new ApplyChangesListener(tracker));
        if (Apptimize.lifecycleMonitor != null) {
            Apptimize.lifecycleMonitor.register(new ActivityTargetCallbacks(tracker.getListener()));
        }
        Apptimize.listenerDispatcher = experiments;
        ConfigFetcher fetcher = new ConfigFetcher(client, experiments, instance);
        ServerMessageHandler handler = null;
        if (this.val$options.getDashboardUrl() != null) {
            handler = new ServerMessageHandler(this.val$appKey, installId, serverUrl, this.val$options.getDashboardUrl(),
                    new WebSocketFactory(null), experiments, fetcher, instance, false);
            new ImageListener(handler, images, tracker.getRegistry(), scheduler, instance.getThreadingFactory());
            if (Apptimize.foregroundTracker != null) {
                handler.bindTo(Apptimize.foregroundTracker);
            }
        }
        ServiceBase.core = new SdkCore(experiments, handler, instance, this.val$context, this.val$appKey, eventStorage,
                stateStorage, this.val$options, properties, debug);
        if (serverUrl != null) {
            ThreadPools.defaultPool.execute(new FetchConfigTask(fetcher));
        }
        PollingThread watchdog = new PollingThread(new ApptimizeCore(), WATCHDOG_INTERVAL_MS, null);
        watchdog.setDaemon(true);
        watchdog.start();
        new MetaDataUpdateTask(this.val$options, new WaitReason(Apptimize.logTag)).run();
    }
}
