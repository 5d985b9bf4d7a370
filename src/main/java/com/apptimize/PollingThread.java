/*
 * Runs a background loop that, in each cycle, posts one poll task to the main thread and hands
 * another to ServiceBase. It then waits out the interval and checks whether the revision and
 * version numbers changed during the wait. Those numbers live in volatile fields that are updated
 * through the static setters, and the loop compares them with copies taken at the start of the
 * cycle. When either number is unchanged, the loop takes a snapshot, dispatches a POLL_CHANGE
 * event with it and logs the details. While ConfigStore has sampling configured, the wait is split
 * into steps and a sample is stored after each step.
 */
package com.apptimize;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

/**
 * Thread that periodically triggers polling and reacts to the changes it reports.
 */
class PollingThread extends Thread {
    private final Handler mainHandler;
    final ApptimizeCore core;
    private final BaseTask fetchTask;
    private final BaseTask refreshTask;
    private final int intervalMs;

    /**
     * Volatile, so values written from another thread through setLastRevision and setLastVersion
     * are seen by run without locking.
     */
    private volatile int lastRevision = 0;
    private volatile int lastVersion = 0;

    private static final String[] decodedStrings;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] strings = new String[15];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
        decodedStrings = strings;
    }

    // Decodes an XOR-obfuscated string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        boolean decodeNow = length <= 1;
        while (true) {
            if (decodeNow && index < length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 17;
                        break;
                    case 1:
                        key = 24;
                        break;
                    case 2:
                        key = 110;
                        break;
                    case 3:
                        key = 17;
                        break;
                    default:
                        key = 4;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            if (length <= index) {
                break;
            }
            decodeNow = true;
        }
        return new String(chars).intern();
    }

    private PollingThread(ApptimizeCore core, int intervalMs) {
        this.core = core;
        // Without a main looper there is nowhere to post fetchTask, so mainHandler stays null and
        // run returns at once.
        this.mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;
        this.fetchTask = new ImmediatePollTask(this);
        this.refreshTask = new DelayedPollTask(this);
        this.intervalMs = intervalMs;
    }

    /**
     * The marker argument is not used; the call goes straight to the private constructor.
     */
    PollingThread(ApptimizeCore core, int intervalMs, AccessMarker marker) {
        this(core, intervalMs);
    }

    @Override
    public void run() {
        try {
            // The flag is read once per run. When it is true, the inner wait and the outer loop
            // each end after their first pass.
            boolean flag = Apptimize.s;
            if (this.mainHandler == null) {
                return;
            }
            ApptimizeLog.debugTracked(ApptimizeCore.logTag, decodedStrings[1]);
            while (!isInterrupted()) {
                int old_rev = this.lastRevision;
                int old_ver = this.lastVersion;

                ApptimizeLog.debugTracked(ApptimizeCore.logTag, decodedStrings[8]);
                // fetchTask runs later on the main thread and refreshTask through ServiceBase, so
                // neither of them blocks this loop.
                this.mainHandler.post(this.fetchTask);
                ServiceBase.execute(this.refreshTask);

                // Wait out the polling interval, in steps of the sampling interval if there is one
                int pause = this.intervalMs;
                // interval is fixed for the whole cycle. With intervalMs 25000 and a 10000 ms
                // sampling interval, the loop sleeps three times while pause goes to 15000, 5000
                // and then -5000, so the wait totals 30000 ms. Without sampling, a single sleep of
                // intervalMs is made.
                int interval = ConfigStore.samplingTarget != null && ConfigStore.samplingIntervalMs > 0
                        ? ConfigStore.samplingIntervalMs : this.intervalMs;

                while (pause > 0 && !isInterrupted()) {
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        // Catching InterruptedException clears the thread's interrupt status, so
                        // it is set again here, and the isInterrupted checks after the wait can
                        // then end the loop.
                        interrupt();
                        if (!flag) {
                            break;
                        }
                    }
                    // The sampling settings are read again after each step, so a sample is taken
                    // only while sampling is still configured.
                    if (ConfigStore.samplingTarget != null && ConfigStore.samplingIntervalMs > 0) {
                        UrlParts stacks = ApptimizeCore.takeSnapshot(new FetchCallable(this));
                        ConfigStore.setLastSample(stacks.mainStack + "" + stacks.sdkStack);
                    }
                    pause -= interval;
                    if (flag) {
                        break;
                    }
                }

                if (isInterrupted()) {
                    break;
                }
                // While a debugger is attached, the loop stops after the wait.
                if (Debug.isDebuggerConnected() && !flag) {
                    break;
                }
                ApptimizeLog.debugTracked(ApptimizeCore.logTag, decodedStrings[10] + this.lastRevision + decodedStrings[0] + old_rev);
                ApptimizeLog.debugTracked(ApptimizeCore.logTag, decodedStrings[9] + this.lastVersion + decodedStrings[14] + old_ver);
                // Fires when at least one of the two numbers did not change during the wait; only
                // a cycle in which both changed skips the event.
                if (this.lastRevision == old_rev || this.lastVersion == old_ver) {
                    UrlParts stacks = ApptimizeCore.takeSnapshot(new RefreshCallable(this));
                    String host;
                    // The host label depends on whether the version stayed the same and, if it
                    // changed, on whether the main stack contains a given substring.
                    if (this.lastVersion == old_ver && !flag) {
                        host = decodedStrings[5];
                    } else {
                        host = stacks.mainStack.contains(decodedStrings[6]) ? decodedStrings[2] : decodedStrings[13];
                    }
                    String stackText = stacks.mainStack + "" + stacks.sdkStack;
                    ApptimizeCore.eventLog.get().dispatch(EventType.POLL_CHANGE, new ConfigEvent(this, host, stackText));
                    ApptimizeLog.debugTracked(ApptimizeCore.logTag, decodedStrings[3] + host);
                    ApptimizeLog.debugTracked(ApptimizeCore.logTag, decodedStrings[7] + stackText);
                    ApptimizeLog.debugTracked(ApptimizeCore.logTag, decodedStrings[11] + stacks.mainStack);
                    ApptimizeLog.debugTracked(ApptimizeCore.logTag, decodedStrings[4] + stacks.sdkStack);
                    // Without the flag the loop ends after the first event it dispatches.
                    if (!flag) {
                        break;
                    }
                }
                if (flag) {
                    break;
                }
            }
            ApptimizeLog.debugTracked(ApptimizeCore.logTag, decodedStrings[12]);
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, leaves run as it is, without being wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Returns the stored value so a caller can use the assignment inside an expression.
     */
    static int setLastRevision(PollingThread thread, int revision) {
        thread.lastRevision = revision;
        return revision;
    }

    static int getLastRevision(PollingThread thread) {
        return thread.lastRevision;
    }

    static int setLastVersion(PollingThread thread, int version) {
        thread.lastVersion = version;
        return version;
    }

    static int getLastVersion(PollingThread thread) {
        return thread.lastVersion;
    }

    // Rethrows any exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at runtime; the
        // RuntimeException return type only lets callers write throw rethrowUnchecked(...).
        throw (T) thrown;
    }
}
