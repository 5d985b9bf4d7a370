/*
 * Runs test variants by reflection, resolves variable values against the experiment store,
 * forwards tracking, attribute and listener calls to that store, and reads configuration from a
 * Properties object. runTest and runTestByName both end in invokeTestMethod: a test name resolves
 * to a TestExperiment whose variant method is found on the test object and invoked, and baseline()
 * runs whenever that method cannot be used. Attribute changes reach the ExperimentManager first
 * and the ServerMessageHandler second. The static property readers rely on an allowed-key set,
 * three lookup maps and a 74-entry string table, all built at class load by passing char arrays
 * through toCharsXor and then fromXorChars.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SdkCore {
    private static final String logTag = SdkCore.class.getSimpleName();
    public static String userAgent = fromXorChars(toCharsXor(""));

    /**
     * Every tracking, attribute, listener and lookup call in this class goes to this store; it is
     * dereferenced without a null check, unlike messageHandler.
     */
    private final ExperimentManager experimentStore;
    private final ServerMessageHandler messageHandler;
    private final ApptimizeInstance sdkState;
    private final Context context;
    private final String appKey;
    /**
     * Both providers are reset together by clearStorage when data is wiped.
     */
    private final StorageProvider primaryStorage;
    private final StorageProvider secondaryStorage;
    private final ApptimizeOptions options;
    private final Properties properties;
    private final boolean isDebug;

    /**
     * Only stores references and does no validation, so a null collaborator fails later, at the
     * first method that uses it.
     */
    public SdkCore(
            ExperimentManager experimentStore,
            ServerMessageHandler messageHandler,
            ApptimizeInstance sdkState,
            Context context,
            String appKey,
            StorageProvider primaryStorage,
            StorageProvider secondaryStorage,
            ApptimizeOptions options,
            Properties properties, boolean isDebug) {
        this.experimentStore = experimentStore;
        this.messageHandler = messageHandler;
        this.sdkState = sdkState;
        this.context = context;
        this.appKey = appKey;
        this.primaryStorage = primaryStorage;
        this.secondaryStorage = secondaryStorage;
        this.options = options;
        this.properties = properties;
        this.isDebug = isDebug;
    }

    /**
     * Returns null when the variant ran normally or baseline() ran in its place, and returns a
     * RuntimeException instead of throwing it when the variant or the surrounding work failed. A
     * null enrolledTest keeps the default method name from strings[66], and that path also skips
     * participation and the info log.
     */
    @SuppressWarnings("unchecked")
    public static RuntimeException invokeTestMethod(ApptimizeTest test, TestExperiment enrolledTest, final String testName, ExperimentManager experiments) {
        // get the method name, using a default when there is no enrolled test
        String methodName = strings[66];
        // This outer try catches RuntimeExceptions from the lookups, the logging, participateByKey
        // and any baseline() call made below, and returns them to the caller.
        try {
            if (enrolledTest != null) {
                methodName = enrolledTest.getVariantMethodName();
            }

            Method method;
            try {
                //If the test has a method with this variant's name, run it.
                method = test.getClass().getMethod(methodName);
            } catch (NoSuchMethodException e) {
                // fall back to try a workaround
                method = null;
                // The contains checks and the replace calls use different table entries (56 with
                // 62, and 61 with 47). In the first branch the error names the original method; in
                // the second it names the rewritten one.
                String alternateName = null;
                String reportedName = methodName;
                if (methodName.contains(strings[56])) {
                    alternateName = methodName.replace(strings[62], strings[70]);
                } else if (methodName.contains(strings[61])) {
                    alternateName = methodName.replace(strings[47], strings[58]);
                    reportedName = alternateName;
                }
                if (alternateName != null) {
                    try {
                        method = test.getClass().getMethod(alternateName);
                        methodName = alternateName;
                    } catch (NoSuchMethodException e1) {
                        method = null;
                    }
                }
                // Neither the original nor the alternate name exists on the test class, so
                // baseline() runs in place of the variant.
                if (method == null) {
                    ApptimizeLog.errorForced(logTag, strings[71] + reportedName + strings[44] + testName + strings[55]);
                    methodName = strings[54];
                    test.baseline();
                    return null;
                }
            }

            // Forced runs from runTestByName also pass a non-null experiment, so they are logged
            // here too.
            if (enrolledTest != null) {
                ApptimizeLog.infoForced(logTag, strings[43] + testName + strings[52] + methodName + strings[51]);
            }

            //Verify that all declared exceptions are RuntimeExceptions
            for (Class<?> c : method.getExceptionTypes()) {
                if (!RuntimeException.class.isAssignableFrom(c)) {
                    ApptimizeLog.errorForced(logTag, strings[72] + methodName + strings[46] + testName + strings[63]);
                    methodName = strings[50];
                    test.baseline();
                    return null;
                }
            }

            // Participation is recorded after the method has been found and validated but before
            // it runs, so it is counted even when the variant then throws.
            if (enrolledTest != null && experiments != null) {
                final String testKey = Config.buildKey(strings[59], null, testName);
                experiments.participateByKey(testKey);
            }

            // Method.invoke wraps anything the variant throws in InvocationTargetException, which
            // is unwrapped below.
            try {
                method.invoke(test);
                return null;
            } catch (IllegalAccessException e) {
                ApptimizeLog.errorForcedWithThrowable(logTag, strings[53] + methodName + strings[64] + testName + strings[67], e);
                methodName = strings[41];
                test.baseline();
                return null;
            } catch (InvocationTargetException e) {
                //If the method throws a runtime exception, make sure we surface it
                if (e.getCause() instanceof RuntimeException) {
                    ApptimizeLog.errorForcedWithThrowable(logTag, strings[60] + methodName + strings[45] + testName + strings[48], e);
                    return (RuntimeException) e.getCause();
                }
                ApptimizeLog.errorForcedWithThrowable(logTag, strings[57] + methodName + strings[49] + testName + strings[69], e);
                return null;
            }
        } catch (RuntimeException e) {
            ApptimizeLog.errorForcedWithThrowable(logTag, strings[42] + methodName + strings[65] + testName + strings[68], e);
            return e;
        }
    }

    /**
     * Looking up the test has three outcomes: no experiment leaves enrolledTest null, so the
     * default method runs; a TestExperiment becomes the enrolled test; any other experiment type
     * is logged and treated like no enrollment.
     */
    public RuntimeException runTest(final String testName, ApptimizeTest test) {
        TestExperiment enrolledTest = null;

        try {
            final String testKey = Config.buildKey(strings[3], null, testName);
            final ExperimentState experiment = experimentStore.findExperiment(testKey);
            if (experiment == null) {
                ApptimizeLog.debugForced(logTag, strings[1] + testName + strings[0]);
            } else if (experiment instanceof TestExperiment) {
                enrolledTest = (TestExperiment) experiment;
            } else {
                ApptimizeLog.infoForced(logTag, strings[2] + testName + strings[4]);
            }
        } catch (Exception e) {
            // If the lookup itself throws, baseline() runs directly and invokeTestMethod is
            // skipped, so no participation is recorded. A baseline failure is returned rather than
            // thrown.
            ApptimizeLog.warningWithThrowable(logTag, strings[5], e);

            try {
                test.baseline();
                return null;
            } catch (RuntimeException e1) {
                return e1; //Baseline failed.
            }
        }
        // The store is passed so that invokeTestMethod can record participation for enrolled
        // tests.
        return invokeTestMethod(test, enrolledTest, testName, experimentStore);
    }

    public ExperimentManager getExperimentStore() {
        return experimentStore;
    }

    public ServerMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /**
     * Asks sdkState on every call, so nothing is cached here.
     */
    public ProcessContext getProcessContext() {
        return sdkState.getProcessContext();
    }


    ///MANAGEMENT

    public void trackEvent(String eventName) {
        experimentStore.trackEvent(eventName);
    }

    public void recordValue(String eventName, double value) {
        experimentStore.trackValue(eventName, value);
    }

    public void trackMetric(String metricName, double metricValue) {
        experimentStore.track(metricName, metricValue);
    }

    public void trackEvent(String eventName, EventType eventType, Map<String, Object> attributes) {
        // The copy keeps later changes the caller makes to its map out of what the store records.
        // A null map throws NullPointerException from the HashMap constructor.
        Map<String, Object> copyOfAttributes = new HashMap<>(attributes);
        experimentStore.track(eventName, eventType, copyOfAttributes);
    }

    /**
     * Falls back to the variable's default value in four cases: no experiment for the key, a
     * different value type, a variant-name mismatch, or a variant name on a variable whose
     * experiment is not a VariableExperiment. The last three also add a VARIABLE_MISMATCH event.
     * For example, a variable declared with one value type whose experiment reports another
     * returns its default. Participation is recorded only once every check has passed.
     */
    @SuppressWarnings("unchecked")
    public <T> T getVariableValue(ApptimizeVar<T> defaultVariable) {
        final T defaultValue = VariableAccessor.getDefaultValue(defaultVariable);

        final String variableKey = VariableAccessor.getKey(defaultVariable);
        final ExperimentState test = experimentStore.findExperiment(variableKey);

        if (test == null) {
            ApptimizeLog.debugForced(logTag, strings[14] + Config.toDisplayString(variableKey) + strings[8]);
            return defaultValue;
        } else if (!test.getValueType().equals(VariableAccessor.getValueType(defaultVariable))) {
            ApptimizeLog.errorForced(logTag, strings[13] + Config.toDisplayString(variableKey) + strings[12] + test.getValueType() + strings[18]);
            sdkState.getEventLog().trackEvent(EventType.VARIABLE_MISMATCH);
            return defaultValue;
        }

        final String variantVariableName = VariableAccessor.getVariantName(defaultVariable);

        // A variable bound to a named variant may only take a value from the variant that is
        // actually running.
        if (variantVariableName != null) {
            if (test instanceof VariableExperiment) {
                final String runningVariantName = ((VariableExperiment) test).getVariantName();
                if (!variantVariableName.equals(runningVariantName)) {
                    ApptimizeLog.errorForced(logTag, strings[17] + Config.toDisplayString(variableKey) + strings[11] + runningVariantName + strings[10]);
                    sdkState.getEventLog().trackEvent(EventType.VARIABLE_MISMATCH);
                    return defaultValue;
                }
            } else {
                ApptimizeLog.errorForced(logTag, strings[9] + Config.toDisplayString(variableKey) + strings[16]);
                sdkState.getEventLog().trackEvent(EventType.VARIABLE_MISMATCH);
                return defaultValue;
            }
        }

        experimentStore.participateByKey(variableKey);
        final T finalValue;
        // The experiment can ask for the default even when it is running. Otherwise the unchecked
        // cast relies on the value-type check above.
        if (test.usesDefaultValue()) {
            finalValue = defaultValue;
        } else {
            finalValue = (T) test.getValue();
        }
        // String concatenation prints a null finalValue as "null" rather than failing.
        ApptimizeLog.infoForced(logTag, strings[15] + Config.toDisplayString(variableKey) + strings[19] + finalValue + "");
        return finalValue;
    }

    /**
     * Each attribute mutator below updates the store before telling the message handler, so the
     * handler is notified only once the store holds the change; a null handler is tolerated.
     */
    public void updateAttributes(Map<String, Object> attributes) {
        experimentStore.setAttributes(attributes);

        final ServerMessageHandler messageHandler = getMessageHandler();
        if (messageHandler != null) messageHandler.onAttributesChanged();
    }

    public void setUserAttribute(AttributeKey scope, String attributeName, Object value) {
        experimentStore.setAttribute(scope, attributeName, value);

        final ServerMessageHandler messageHandler = getMessageHandler();
        if (messageHandler != null) messageHandler.onAttributesChanged();
    }

    public void setUserAttributes(AttributeKey scope, Map<String, Object> attributes) {
        experimentStore.updateAttributes(scope, attributes);

        final ServerMessageHandler messageHandler = getMessageHandler();
        if (messageHandler != null) messageHandler.onAttributesChanged();
    }

    public void clearAttributes(AttributeKey scope) {
        experimentStore.clearAttribute(scope);

        final ServerMessageHandler messageHandler = getMessageHandler();
        if (messageHandler != null) messageHandler.onAttributesChanged();
    }

    public Map<String, Object> getUserAttributes(AttributeKey scope) {
        return experimentStore.getAttributesByScope(scope);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return experimentStore.getTestInfo();
    }

    public Map<Long, Map<String, Object>> getExperimentHistory() {
        return experimentStore.getTestMetadata();
    }

    public void setCustomerUserId(String publicUserId) {
        // Listeners are notified before anything is stored, with strings[31] in place of a null
        // id.
        InvocationListenerHolder.notifyInvocation(strings[30] + (publicUserId == null ? strings[31] : publicUserId));
        // The id is persisted through AppEnvironment before the store is told about it.
        AppEnvironment.storeUserId(context, publicUserId);

        experimentStore.setCustomUserId(publicUserId);
    }

    public String getCustomerUserId() {
        return experimentStore.getCustomUserId();
    }

    public String getUserId() {
        return experimentStore.getInstallId();
    }

    public void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        experimentStore.setExperimentRunListener(listener);
    }

    public void setTestRunListener(Apptimize.OnTestRunListener listener) {
        experimentStore.setTestRunListener(listener);
    }

    public void setTestEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        experimentStore.setTestEnrollmentListener(listener);
    }

    public void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        experimentStore.addExperimentsProcessedListener(listener);
    }

    public void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        experimentStore.removeExperimentsProcessedListener(listener);
    }

    /**
     * Names every property that normalizeProperties accepts; it is built once and cannot be
     * modified.
     */
    static final Set<String> allowedKeys;

    static {
        final Set<String> ALLOWED_KEYS = new HashSet<>();
        ALLOWED_KEYS.add(fromXorChars(toCharsXor("")));
        ALLOWED_KEYS.add(fromXorChars(toCharsXor("")));
        ALLOWED_KEYS.add(fromXorChars(toCharsXor("")));
        ALLOWED_KEYS.add(fromXorChars(toCharsXor("")));
        ALLOWED_KEYS.add(fromXorChars(toCharsXor("")));
        ALLOWED_KEYS.add(fromXorChars(toCharsXor("")));
        ALLOWED_KEYS.add(fromXorChars(toCharsXor("")));
        ALLOWED_KEYS.add(fromXorChars(toCharsXor("")));
        ALLOWED_KEYS.add(fromXorChars(toCharsXor("")));
        ALLOWED_KEYS.add(fromXorChars(toCharsXor("")));
        allowedKeys = Collections.unmodifiableSet(ALLOWED_KEYS);
    }

    /**
     * Fails at the first property whose name is not allowed, or whose getProperty value is null,
     * as it is for non-String values. Entries trimmed before the failure stay trimmed. setProperty
     * writes into this Properties object itself, so a trimmed value inherited from defaults now
     * shadows the default.
     */
    public static void normalizeProperties(Properties properties) {
        Enumeration<?> propertyNames = properties.propertyNames();
        while (propertyNames.hasMoreElements()) {
            String propertyName = (String) propertyNames.nextElement();
            String propertyValue = properties.getProperty(propertyName);
            if (propertyValue == null || !allowedKeys.contains(propertyName)) {
                throw new ApptimizeException(strings[73] + propertyName);
            }
            properties.setProperty(propertyName, propertyValue.trim());
        }
    }

    /**
     * Each map turns a short property value into a full setting; lookupMapped uses them, and they
     * cannot be modified.
     */
    static final Map<String, String> appIdMap;
    static final Map<String, String> environmentMap;
    static final Map<String, String> serverMap;

    static {
        final Map<String, String> appIds = new HashMap<>();
        appIds.put(fromXorChars(toCharsXor("")), fromXorChars(toCharsXor("")));
        appIds.put(fromXorChars(toCharsXor("")), fromXorChars(toCharsXor("")));
        appIdMap = Collections.unmodifiableMap(appIds);

        final Map<String, String> envs = new HashMap<>();
        envs.put(fromXorChars(toCharsXor("")), fromXorChars(toCharsXor("")));
        envs.put(fromXorChars(toCharsXor("")), fromXorChars(toCharsXor("")));
        environmentMap = Collections.unmodifiableMap(envs);

        final Map<String, String> servers = new HashMap<>();
        servers.put(fromXorChars(toCharsXor("")), fromXorChars(toCharsXor("")));
        servers.put(fromXorChars(toCharsXor("")), fromXorChars(toCharsXor("")));
        serverMap = Collections.unmodifiableMap(servers);
    }

    /**
     * A directly set value takes precedence. Otherwise the value is mapped through appIdMap, and
     * the result is null when neither key is present.
     */
    public static String getRegion(Properties properties) {
        if (properties.containsKey(strings[20])) {
            return properties.getProperty(strings[21]);
        }
        return lookupMapped(properties, strings[22], appIdMap);
    }

    /**
     * Follows the same pattern, through environmentMap. A non-null result is also what lets the
     * interval overrides below apply.
     */
    public static String getEnvironment(Properties properties) {
        String val = null;
        if (properties.containsKey(strings[39])) {
            val = properties.getProperty(strings[40]);
        } else {
            val = lookupMapped(properties, strings[38], environmentMap);
        }
        return val;
    }

    /**
     * Follows the same pattern, through serverMap.
     */
    public static String getPlatform(Properties properties) {
        String val = null;
        if (properties.containsKey(strings[25])) {
            val = properties.getProperty(strings[26]);
        } else {
            val = lookupMapped(properties, strings[24], serverMap);
        }
        return val;
    }

    /**
     * An absent key gives null, and a present value with no entry in the map throws with both the
     * key and the value in the message. For example, a value outside the map's two entries fails
     * at once rather than falling back.
     */
    private static String lookupMapped(Properties properties, String key, Map<String, String> mappings) {
        if (properties.containsKey(key)) {
            final String val = properties.getProperty(key);
            if (!mappings.containsKey(val)) {
                throw new ApptimizeException(strings[6] + key + strings[7] + val);
            }
            return mappings.get(val);
        }
        return null;
    }

    /**
     * Applies only when getEnvironment returns non-null, and getEnvironment can itself throw
     * through lookupMapped. Values below 3000 are raised to it with a warning: "1500" gives 3000
     * and "60000" gives 60000. Text that is not a number, including text with surrounding spaces
     * that normalizeProperties has not yet trimmed, throws ApptimizeException.
     */
    public static Long getUploadIntervalMs(Properties properties) {
        if (getEnvironment(properties) == null) { // ignore interval overrides unless custom env
            return null;
        }
        String val = properties.getProperty(strings[33]);
        if (val != null) {
            try {
                Long test = Long.parseLong(val);
                if (test == null) {
                    return null;
                }
                if (test < 3000L) {
                    test = 3000L;
                    ApptimizeLog.warningForced(logTag, strings[34]);
                }
                return test;
            } catch (NumberFormatException ex) {
                throw new ApptimizeException(strings[35]);
            }
        }
        return null;

    }

    /**
     * Works the same way as getUploadIntervalMs, with its own key, warning and error text and the
     * same 3000 floor.
     */
    public static Long getConfigIntervalMs(Properties properties) {
        if (getEnvironment(properties) == null) { // ignore interval overrides unless custom env
            return null;
        }
        String val = properties.getProperty(strings[27]);
        if (val != null) {
            try {
                Long test = Long.parseLong(val);
                if (test == null) {
                    return null;
                }
                if (test < 3000L) {
                    test = 3000L;
                    ApptimizeLog.warningForced(logTag, strings[29]);
                }
                return test;
            } catch (NumberFormatException ex) {
                throw new ApptimizeException(strings[28]);
            }
        }
        return null;
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case and false for any other text.
     * An absent key gives null, so callers can tell an unset flag from false.
     */
    public static Boolean getDebugFlag(Properties properties) {
        String val = properties.getProperty(strings[23]);
        if (val != null) {
            return Boolean.valueOf(val);
        }
        return null;
    }

    public static String getAppVersion(Properties properties) {
        return properties.getProperty(strings[32]);
    }

    /**
     * Unlike getDebugFlag, an absent key gives false here.
     */
    public static boolean isEnabledFlag(Properties properties) {
        String val = properties.getProperty(strings[37]);
        if (val != null) {
            return Boolean.valueOf(val);
        }
        return false;
    }

    /**
     * An absent key gives false, as in isEnabledFlag.
     */
    public static boolean isDebugEnabled(Properties properties) {
        String val = properties.getProperty(strings[36]);
        if (val != null) {
            return Boolean.valueOf(val);
        }
        return false;
    }

    /**
     * Wipes using the storage, context and state this instance was built with.
     */
    public void wipeData() {
        wipeData(primaryStorage, secondaryStorage, context, sdkState);
    }

    /**
     * Clears in this order: both startup stores, all preferences, stale config caches for this
     * state, and the bitmap cache directory. A failure at one step stops the steps after it.
     */
    public static void wipeData(StorageProvider primaryStorage, StorageProvider secondaryStorage, Context context, ApptimizeInstance state) {

        clearStorage(primaryStorage, secondaryStorage);

        PreferenceStore.getInstance().clearAll(context);

        ApptimizeConfigCache.cleanupStaleCaches(context, state);

        FileUtils.deleteRecursively(BitmapLoader.getCacheDir(context));

    }

    public static void clearStorage(StorageProvider primaryStorage, StorageProvider secondaryStorage) {
        // allowThreadDiskWrites returns the previous policy, and the finally block restores it
        // even if a reset throws. If the primary reset throws, the secondary store is not reset.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            primaryStorage.getStartup().reset();
            secondaryStorage.getStartup().reset();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public Properties getProperties() {
        return properties;
    }

    public boolean isDebugMode() {
        return isDebug;
    }


    /**
     * Skips the store lookup and forces the given method through a newly built TestExperiment.
     * Because that experiment is not null, participation is still recorded for the test key.
     */
    public RuntimeException runTestByName(ApptimizeTest test, String testName, String methodName) {
        final TestExperiment forcedExperiment = new TestExperiment(testName, methodName, false, null, null);
        return invokeTestMethod(test, forcedExperiment, testName, experimentStore);
    }

    /**
     * Log text, key parts and method names are read from this table by position, so moving an
     * entry changes every use of that index.
     */
    private static final String[] strings;

    static {
        String[] decodedStrings = new String[74];
        decodedStrings[0] = fromXorChars(toCharsXor(""));
        decodedStrings[1] = fromXorChars(toCharsXor(""));
        decodedStrings[2] = fromXorChars(toCharsXor(""));
        decodedStrings[3] = fromXorChars(toCharsXor(""));
        decodedStrings[4] = fromXorChars(toCharsXor(""));
        decodedStrings[5] = fromXorChars(toCharsXor(""));
        decodedStrings[6] = fromXorChars(toCharsXor(""));
        decodedStrings[7] = fromXorChars(toCharsXor(""));
        decodedStrings[8] = fromXorChars(toCharsXor(""));
        decodedStrings[9] = fromXorChars(toCharsXor(""));
        decodedStrings[10] = fromXorChars(toCharsXor(""));
        decodedStrings[11] = fromXorChars(toCharsXor(""));
        decodedStrings[12] = fromXorChars(toCharsXor(""));
        decodedStrings[13] = fromXorChars(toCharsXor(""));
        decodedStrings[14] = fromXorChars(toCharsXor(""));
        decodedStrings[15] = fromXorChars(toCharsXor(""));
        decodedStrings[16] = fromXorChars(toCharsXor(""));
        decodedStrings[17] = fromXorChars(toCharsXor(""));
        decodedStrings[18] = fromXorChars(toCharsXor(""));
        decodedStrings[19] = fromXorChars(toCharsXor(""));
        decodedStrings[20] = fromXorChars(toCharsXor(""));
        decodedStrings[21] = fromXorChars(toCharsXor(""));
        decodedStrings[22] = fromXorChars(toCharsXor(""));
        decodedStrings[23] = fromXorChars(toCharsXor(""));
        decodedStrings[24] = fromXorChars(toCharsXor(""));
        decodedStrings[25] = fromXorChars(toCharsXor(""));
        decodedStrings[26] = fromXorChars(toCharsXor(""));
        decodedStrings[27] = fromXorChars(toCharsXor(""));
        decodedStrings[28] = fromXorChars(toCharsXor(""));
        decodedStrings[29] = fromXorChars(toCharsXor(""));
        decodedStrings[30] = fromXorChars(toCharsXor(""));
        decodedStrings[31] = fromXorChars(toCharsXor(""));
        decodedStrings[32] = fromXorChars(toCharsXor(""));
        decodedStrings[33] = fromXorChars(toCharsXor(""));
        decodedStrings[34] = fromXorChars(toCharsXor(""));
        decodedStrings[35] = fromXorChars(toCharsXor(""));
        decodedStrings[36] = fromXorChars(toCharsXor(""));
        decodedStrings[37] = fromXorChars(toCharsXor(""));
        decodedStrings[38] = fromXorChars(toCharsXor(""));
        decodedStrings[39] = fromXorChars(toCharsXor(""));
        decodedStrings[40] = fromXorChars(toCharsXor(""));
        decodedStrings[41] = fromXorChars(toCharsXor(""));
        decodedStrings[42] = fromXorChars(toCharsXor(""));
        decodedStrings[43] = fromXorChars(toCharsXor(""));
        decodedStrings[44] = fromXorChars(toCharsXor(""));
        decodedStrings[45] = fromXorChars(toCharsXor(""));
        decodedStrings[46] = fromXorChars(toCharsXor(""));
        decodedStrings[47] = fromXorChars(toCharsXor(""));
        decodedStrings[48] = fromXorChars(toCharsXor(""));
        decodedStrings[49] = fromXorChars(toCharsXor(""));
        decodedStrings[50] = fromXorChars(toCharsXor(""));
        decodedStrings[51] = fromXorChars(toCharsXor(""));
        decodedStrings[52] = fromXorChars(toCharsXor(""));
        decodedStrings[53] = fromXorChars(toCharsXor(""));
        decodedStrings[54] = fromXorChars(toCharsXor(""));
        decodedStrings[55] = fromXorChars(toCharsXor(""));
        decodedStrings[56] = fromXorChars(toCharsXor(""));
        decodedStrings[57] = fromXorChars(toCharsXor(""));
        decodedStrings[58] = fromXorChars(toCharsXor(""));
        decodedStrings[59] = fromXorChars(toCharsXor(""));
        decodedStrings[60] = fromXorChars(toCharsXor(""));
        decodedStrings[61] = fromXorChars(toCharsXor(""));
        decodedStrings[62] = fromXorChars(toCharsXor(""));
        decodedStrings[63] = fromXorChars(toCharsXor(""));
        decodedStrings[64] = fromXorChars(toCharsXor(""));
        decodedStrings[65] = fromXorChars(toCharsXor(""));
        decodedStrings[66] = fromXorChars(toCharsXor(""));
        decodedStrings[67] = fromXorChars(toCharsXor(""));
        decodedStrings[68] = fromXorChars(toCharsXor(""));
        decodedStrings[69] = fromXorChars(toCharsXor(""));
        decodedStrings[70] = fromXorChars(toCharsXor(""));
        decodedStrings[71] = fromXorChars(toCharsXor(""));
        decodedStrings[72] = fromXorChars(toCharsXor(""));
        decodedStrings[73] = fromXorChars(toCharsXor(""));
        strings = decodedStrings;
    }

    // single-character inputs get their first char flipped
    private static char[] toCharsXor(String input) {
        // toCharArray gives a fresh array, so changing it leaves the input string alone. The loop
        // body runs once: lengths 0 and 2 or more return at once, and length 1 leaves the loop, so
        // only a one-char array changes. For example, 'b' (0x62) becomes 'c' (0x63).
        char[] output = input.toCharArray();
        int length;
        do {
            length = output.length;
            if (length >= 2 || length == 0) {
                return output;
            }
        } while (length == 0);
        output[0] ^= 1;
        return output;
    }

    /**
     * Each char is XORed in place with a value chosen by its index modulo 5, a five-step cycle, so
     * index 7 uses the same value as index 2. The if guard keeps the do-while from reading
     * input[0] of an empty array. Interning makes equal results share one String instance.
     */
    private static String fromXorChars(char[] input) {
        int i = 0;
        if (input.length > 0) do {
            char c = input[i];
            int m;
            switch (i % 5) {
                case 0: m = 6; break;
                case 1: m = 104; break;
                case 2: m = 104; break;
                case 3: m = 32; break;
                default: m = 1;
            }
            input[i] = (char) (c ^ m);
            i++;
        } while (i < input.length);
        return new String(input).intern();
    }

}
