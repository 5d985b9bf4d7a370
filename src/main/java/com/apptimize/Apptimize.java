/*
 * Static entry points that the host app calls. setup builds the SDK once through SetupTask and
 * stores its options, and runTest and the variable getters reuse those options by default. Most
 * other calls either run a small task object directly or wrap their work in a FacadeCall handed to
 * ServiceBase.runWithInstance, which supplies the SdkCore. Getters pass their results back through
 * atomic holders, and runTest and runTestVariant rethrow any exception the test run returned.
 * getState gives null until setup has set instance.
 */
package com.apptimize;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's facade: the host app sets the SDK up with its app key, runs code-block tests, reads dynamic variables,
 * tracks events and listens to the SDK through these static calls.
 */
public class Apptimize {
    /** Told each time a test runs, with whether it ran for the first time. */
    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    /** Told each time a code-block test runs. */
    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, IsFirstTestRun isFirstRun);
    }

    /** Told when the user is enrolled in a test or leaves it. */
    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    /** Told each time a config has been processed. */
    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public enum IsFirstTestRun {
        YES, NO
    }

    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED, VARIANT_CHANGED
    }

    /** Obfuscator flag: left false. */
    static boolean branchFlag;
    /** Obfuscator flag: left false. */
    static boolean s;
    static final String logTag = Apptimize.class.getSimpleName();

    static ApptimizeConfigCache crashGuard;
    static ApptimizeInstance instance;
    static LifecycleRegistry lifecycleMonitor;
    static ExperimentManager experimentManager;
    static ActivityTracker activityTracker;
    static AppForegroundTracker foregroundTracker;
    /**
     * Counts down only once: after the first countDown, every later await returns at once.
     */
    static final CountDownLatch metaDataLatch = new CountDownLatch(1);
    static OnExperimentRunListener experimentRunListener;
    static OnTestEnrollmentChangedListener testEnrollmentListener;
    /**
     * Holds defaults until setup replaces it, so runTest and the variable getters use default
     * options when called before setup.
     */
    static ApptimizeOptions options = new ApptimizeOptions();

    public static void setup(Context context, String appKey) {
        // Passes a fresh set of default options.
        setup(context, appKey, new ApptimizeOptions());
    }

    /** Sets the SDK up for the app with this key; a second setup does nothing. */
    public static synchronized void setup(Context context, String appKey, ApptimizeOptions options) {
        // Checked first, so a repeat call logs a warning and returns even with a missing key; the
        // key is validated only on the first setup.
        if (instance != null) {
            ApptimizeLog.warningForced(logTag, appKey);
            return;
        }
        // A null or empty key throws ApptimizeException with the log tag as its message, before
        // any option is stored.
        if (appKey == null || appKey.length() == 0) {
            throw new ApptimizeException(logTag);
        }
        // The options and the log level are set before SetupTask runs, so everything SetupTask
        // does already sees the app's log level.
        Apptimize.options = options;
        ApptimizeLog.setLogLevel(options.getLogLevel());
        // The SDK gets the application context rather than the caller's activity, and SetupTask
        // runs on the calling thread.
        new SetupTask(context.getApplicationContext(), appKey, options).run();
    }

    /** Reads the app's SDK properties from its assets. */
    static Properties loadProperties(Context context) {
        AtomicReference returnValue = new AtomicReference();
        new PropertiesLoadTask(context, returnValue).run();
        Properties properties = (Properties) returnValue.get();
        SdkCore.normalizeProperties(properties);
        return properties;
    }

    /** The SDK may be set up here: setup runs on the app's main thread. */
    static boolean checkEnvironment() {
        // Compares loopers, so on a thread without a looper myLooper is null and the result is
        // false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Where the SDK stands, or null before setup. */
    public static ApptimizeInstance.State getState() {
        // Before setup no task runs at all.
        if (instance == null) {
            return null;
        }
        AtomicReference returnValue = new AtomicReference();
        // The state is read from the holder after runSync returns.
        ServiceBase.runSync(new CurrentStateTask(returnValue));
        return (ApptimizeInstance.State) returnValue.get();
    }

    /** Whether the SDK is running here: its hook engine came up and the crash guard lets it act. */
    public static boolean isEnabled() {
        // Starts as true, so if the check task never sets it the answer is true.
        AtomicBoolean returnValue = new AtomicBoolean(true);
        ServiceBase.runSync(new SdkReadyCheckTask(returnValue));
        return returnValue.get();
    }

    public static void runTest(String testName, ApptimizeTest test) {
        // Uses the options stored by setup, or defaults when setup has not run.
        runTest(testName, test, options);
    }

    /** Runs the variant of the test the user is enrolled in, else its baseline. */
    public static void runTest(String testName, ApptimizeTest test, ApptimizeOptions options) {
        // The task returns its exception instead of throwing it, and it is rethrown here on the
        // caller's thread with its original type.
        RuntimeException exception = new TestRunnerTask(test, testName, options).get();
        if (exception != null) {
            throw exception;
        }
    }

    public static void track(String eventName) {
        new TrackGoalTask(eventName).run();
    }

    /** Tracks an event with a value. */
    public static void track(final String eventName, final double value) {
        ServiceBase.runWithInstance(new FacadeCall("track") {
            @Override
            public void onComplete(SdkCore core) {
                // eventName and value are final so the anonymous FacadeCall can use them when
                // onComplete runs.
                core.recordValue(eventName, value);
            }
        });
    }

    public static String getString(String name, String defaultValue) {
        // The default value is passed to the provider along with the name and the stored options.
        return new DefaultedStringProvider(defaultValue, name, options).get();
    }

    public static int getInteger(String name, int defaultValue) {
        return new IntegerVariableProvider(defaultValue, name, options).get();
    }

    public static double getDouble(String name, double defaultValue) {
        return new DoubleVariableProvider(defaultValue, name, options).get();
    }

    /** The variants of the tests the user is in, by test id. */
    public static Map<Long, Map<String, Object>> getVariants() {
        return new AllVariantsProvider(options).get();
    }

    public static String getCustomerUserId() {
        return new PlainStringProvider().get();
    }

    /** Sets the customer user id; a new one clears the user's attributes. */
    public static void setCustomerUserId(final String customerUserId) {
        ServiceBase.runWithInstance(new FacadeCall("setCustomerUserId") {
            @Override
            public void onComplete(SdkCore core) {
                core.setCustomerUserId(customerUserId);
            }
        });
    }

    /** The SDK's own id of this user. */
    public static String getUserId() {
        return new ServerStringProvider().get();
    }

    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        // Runs its task directly rather than through runWithInstance, unlike setOnTestRunListener.
        new ExperimentRunListenerTask(listener).run();
    }

    public static void setOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        new TestEnrollmentListenerTask(listener).run();
    }

    public static void setOnTestRunListener(final OnTestRunListener listener) {
        ServiceBase.runWithInstance(new FacadeCall("setOnTestRunListener") {
            @Override
            public void onComplete(SdkCore core) {
                core.setTestRunListener(listener);
            }
        });
    }

    /** Sets one attribute of the user, for targeting. */
    public static void setUserAttribute(final String name, final Object value) {
        ServiceBase.runWithInstance(new FacadeCall("setUserAttribute") {
            @Override
            public void onComplete(SdkCore core) {
                // AttributeKey.USER is the same key that getUserAttributes and clearUserAttributes
                // use, so all of these calls work on one set of attributes.
                core.setUserAttribute(AttributeKey.USER, name, value);
            }
        });
    }

    public static void setUserAttributes(final Map<String, Object> attributes) {
        ServiceBase.runWithInstance(new FacadeCall("setUserAttributes") {
            @Override
            public void onComplete(SdkCore core) {
                core.setUserAttributes(AttributeKey.USER, attributes);
            }
        });
    }

    /** The attributes the app set for the user, or null before setup. */
    public static Map<String, Object> getUserAttributes() {
        // Starts as null and is returned unchanged if onComplete never runs.
        final AtomicReference<Map<String, Object>> returnValue = new AtomicReference<Map<String, Object>>();
        ServiceBase.runWithInstance(new FacadeCall("getUserAttributes") {
            @Override
            public void onComplete(SdkCore core) {
                returnValue.set(core.getUserAttributes(AttributeKey.USER));
            }
        });
        return returnValue.get();
    }

    public static void clearUserAttributes() {
        ServiceBase.runWithInstance(new FacadeCall("clearUserAttributes") {
            @Override
            public void onComplete(SdkCore core) {
                core.clearAttributes(AttributeKey.USER);
            }
        });
    }

    /** The test info of the tests the user is in, by test name, or null before setup. */
    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        final AtomicReference<Map<String, ApptimizeTestInfo>> returnValue = new AtomicReference<Map<String, ApptimizeTestInfo>>();
        ServiceBase.runWithInstance(new FacadeCall("getTestInfo") {
            @Override
            public void onComplete(SdkCore core) {
                returnValue.set(core.getTestInfos());
            }
        });
        return returnValue.get();
    }

    /** Runs the test's method of that name, whatever variant the user is enrolled in. */
    public static void runTestVariant(final String testName, final ApptimizeTest test, final String methodName) {
        // The holder carries the exception out of the anonymous call, so it is thrown from this
        // method rather than from inside runWithInstance.
        final AtomicReference<RuntimeException> exception = new AtomicReference<RuntimeException>();
        ServiceBase.runWithInstance(new FacadeCall("runTestVariant") {
            @Override
            public void onComplete(SdkCore core) {
                exception.set(core.runTestByName(test, testName, methodName));
            }
        });
        if (exception.get() != null) {
            throw exception.get();
        }
    }

    /** Removes the SDK's stored config, events, preferences and cached images. */
    public static void wipeData() {
        ServiceBase.runWithInstance(new FacadeCall("wipeData") {
            @Override
            public void onComplete(SdkCore core) {
                core.wipeData();
            }
        });
    }

    public static void setLogLevel(ApptimizeOptions.LogLevel level) {
        ApptimizeLog.setLogLevel(level);
    }

    /** Turns the SDK off in this process: it stops tracking, uploading and changing the app. */
    public static void disable() {
        ApptimizeLog.warningForced(logTag, logTag);
        // Each step checks for null, so before setup, or with no core, disable does nothing beyond
        // the log line.
        if (instance != null) {
            instance.getProcessContext().disable();
        }
        SdkCore core = ServiceBase.core;
        if (core != null) {
            // Stopping the experiment store is separate from disabling the process context; each
            // runs when its object exists.
            core.getExperimentStore().stop();
        }
    }

    static void reportUnsupportedVersion(String message) {
        ApptimizeLog.errorForced(logTag, message);
    }

    static void onDeviceLoggingEnabled() {
        // Raises logging to VERBOSE, replacing the level set by setup or setLogLevel until one of
        // them is called again.
        ApptimizeLog.setLogLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }

    /**
     * Builds a new list on each call, so every caller gets its own MetaDataReadyListener.
     */
    static List<OnExperimentsProcessedListener> processedListeners() {
        List<OnExperimentsProcessedListener> list = new ArrayList<OnExperimentsProcessedListener>();
        list.add(new MetaDataReadyListener());
        return list;
    }
}
