/*
 * Runs SDK start-up in order: it checks the environment, writes the crash-guard cache, initializes
 * DeviceFlags, then marks DeviceFlags ready and starts it, and finally installs a lifecycle
 * monitor with activity and foreground trackers. The context comes from the SetupStep's owner. The
 * monitor and trackers are stored in static fields of Apptimize, and the crash guard is read from
 * one. Verification failures are reported to InvocationListenerHolder and logged as warnings, yet
 * the steps after the verification block still run.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Build;

class InitializeSdkTask extends BaseTask {
    private final static String[] initStrings = {decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")};

    final boolean enableQALogs;
    final SetupStep outer;

    InitializeSdkTask(SetupStep outer, boolean enableQALogs) {
        this.outer = outer;
        this.enableQALogs = enableQALogs;
    }

    @Override
    public void run() {
        boolean branchFlag = Apptimize.branchFlag;

        // The labeled block lets a failed environment check skip the cache write and DeviceFlags
        // setup when branchFlag is false.
        verification: {
            if (!Apptimize.checkEnvironment()) {
                InvocationListenerHolder.report(InitializeSdkTask.initStrings[2]);
                ApptimizeLog.warningForced(Apptimize.logTag, InitializeSdkTask.initStrings[0]);
                if (!branchFlag) break verification;
            }
            // The || short-circuits, so if the cache write fails, DeviceFlags.initialize is never
            // called.
            if (!Apptimize.crashGuard.writeCache(InitializeSdkTask.initStrings[4]) || !DeviceFlags.initialize(this.outer.owner.context, Apptimize.instance, this.enableQALogs)) {
                InvocationListenerHolder.report(InitializeSdkTask.initStrings[1]);
                ApptimizeLog.warningForced(Apptimize.logTag, InitializeSdkTask.initStrings[5]);
                if (branchFlag) InvocationListenerHolder.report(InitializeSdkTask.initStrings[3]);
            } else {
                InvocationListenerHolder.report(InitializeSdkTask.initStrings[3]);
            }
        }
        // These steps run whatever verification found. The crash-guard cache path is handed to
        // DeviceFlags.start before deleteCache removes the cache.
        DeviceFlags.markReady();
        Apptimize.crashGuard.sendPending(Apptimize.instance);
        DeviceFlags.start(Apptimize.instance, this.outer.owner.context, Apptimize.crashGuard.getCacheFilePath(this.outer.owner.context));
        if (!DeviceFlags.isEnabled()) {
            Apptimize.instance.getEventLog().trackEvent(EventType.SDK_DISABLED);
        }
        Apptimize.crashGuard.deleteCache();
        // Below API 14 a CounterHolder built on the context's class loader serves as the monitor,
        // attached at once if the context is an Activity; from API 14 on, LifecycleMonitors.create
        // supplies it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Apptimize.lifecycleMonitor = new CounterHolder(this.outer.owner.context.getClassLoader());
            if (this.outer.owner.context instanceof Activity) {
                Apptimize.lifecycleMonitor.attach((Activity)this.outer.owner.context);
                if (branchFlag) Apptimize.lifecycleMonitor = LifecycleMonitors.create(this.outer.owner.context);
            }
        } else {
            Apptimize.lifecycleMonitor = LifecycleMonitors.create(this.outer.owner.context);
        }
        // Trackers are built only when a monitor was set, so a null monitor leaves both trackers
        // unassigned.
        if (Apptimize.lifecycleMonitor != null) {
            Apptimize.activityTracker = new ActivityTracker(Apptimize.lifecycleMonitor, Apptimize.instance, Apptimize.crashGuard);
            Apptimize.foregroundTracker = new AppForegroundTracker(Apptimize.lifecycleMonitor, Apptimize.instance, Apptimize.crashGuard);
        }
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        // The key cycles through five values by index modulo 5, and XOR undoes itself when applied
        // twice with the same key. The decoded text is interned.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
