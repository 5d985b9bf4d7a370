/*
 * Gathers facts about the running app, device and process, caching several of them in static
 * fields for the life of the process. The install id, user id and last-seen version are kept in
 * PreferenceStore: reads are direct, while the two id writes go through queued operations. Package
 * data comes from PackageManager lookups. The current Activity comes from the Context or from
 * reflection, and the process name comes from ActivityManager. Most keys, class names and log
 * messages come from the strings table, which class initialization decodes before the later static
 * fields that use it. Failures are mostly logged and turned into false, null or empty results.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/* Configuration methods specific to the current app */
public class AppEnvironment {

    // XOR-encoded string table, decoded once when the class is loaded
    static final String[] strings = decodeStrings(new String[]{
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", ""
    });

    /**
     * Each character is XORed with a key picked by its position modulo 5, so the five keys repeat
     * every five characters; for example, position 7 uses the key from case 2. The output keeps
     * the input's length and order, and each result is interned so equal strings share one
     * instance.
     */
    private static String[] decodeStrings(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 108;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 87;
                        break;
                    case 3:
                        key = 53;
                        break;
                    default:
                        key = 83;
                        break;
                }
                // The XOR yields an int, and the cast keeps its low 16 bits; every key is below
                // 128, so only the low bits of each character change.
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Reads the id through the application context. When none is stored, an InstallIdOperation is
     * queued with the same reference, and the method returns whatever the reference holds once
     * enqueue returns.
     */
    public static String getStoredInstallId(final Context context, ApptimizeInstance apptimizeInstance) {
        final Context appContext = context.getApplicationContext();
        final AtomicReference<String> installIdRef = new AtomicReference<String>(null);
        installIdRef.set(PreferenceStore.getInstance().getString(appContext, strings[33], null));
        if (installIdRef.get() == null) {
            // The queued operation fills installIdRef
            PreferenceStore.getInstance().enqueue(appContext, new InstallIdOperation(installIdRef));
        }
        return installIdRef.get();
    }

    /**
     * These hold the cached results of checkVersionChange; null means the check has not yet run in
     * this process.
     */
    private static Boolean firstRun = null;
    private static Boolean versionChanged = null;

    /**
     * Only the first call runs the check, and later calls return the cached value, so a change is
     * reported for the whole life of the process.
     */
    public static boolean isFirstRun(Context context, ApptimizeInstance apptimizeInstance) {
        if (firstRun == null) {
            checkVersionChange(context, apptimizeInstance);
        }
        return firstRun;
    }

    public static boolean isVersionChanged(Context context, ApptimizeInstance apptimizeInstance) {
        if (versionChanged == null) {
            checkVersionChange(context, apptimizeInstance);
        }
        return versionChanged;
    }

    /**
     * Both flags are set to false first, so a failed package lookup still leaves them non-null.
     * This keeps isFirstRun and isVersionChanged from unboxing null, and the check is not retried.
     */
    private static void checkVersionChange(Context context, ApptimizeInstance apptimizeInstance) {
        firstRun = false;
        versionChanged = false;

        PackageInfo packageInfo;
        try {
            // Compose a version string from the version name and version code
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ApptimizeLog.errorWithThrowable(logTag, strings[21], e);
            return;
        }
        // The stored form is versionName, a space, then versionCode, e.g. "2.1 37"; a null
        // versionName gives "null 37".
        String version = packageInfo.versionName + " " + packageInfo.versionCode;

        // Keep a preference around to store the current version
        String lastVersion = PreferenceStore.getInstance().getString(context, strings[22], null);
        // A missing stored version counts as both a first run and a version change. For example,
        // stored "2.1 37" against current "2.2 38" gives firstRun false and versionChanged true.
        // The new string is then saved, so the next process sees no change.
        firstRun = lastVersion == null;
        if (lastVersion == null || !version.equals(lastVersion)) {
            versionChanged = true;
            PreferenceStore.getInstance().putString(context, strings[22], version);
        }
    }

    public static String getStoredUserId(Context context) {
        return PreferenceStore.getInstance().getString(context, strings[23], null);
    }

    /**
     * Unlike getStoredUserId, which reads the preference directly, this write goes through the
     * preference queue.
     */
    public static void storeUserId(Context context, final String userId) {
        PreferenceStore.getInstance().enqueue(context, new UserIdOperation(userId));
    }

    private static final String logTag = AppEnvironment.class.getSimpleName();

    /**
     * This is null when there is no main looper, and runOnMainThread then falls back to the thread
     * pool.
     */
    private static final Handler mainHandler =
            android.os.Looper.getMainLooper() != null ?
                    new Handler(android.os.Looper.getMainLooper()) :
                    null;

    /**
     * If the calling thread has no looper, myLooper returns null, so the result is false unless
     * the main looper is also null.
     */
    public static boolean isOnMainThread() {
        return android.os.Looper.getMainLooper() == android.os.Looper.myLooper();
    }

    public static boolean isActivityFocused(Context context) {
        Activity activity = findCurrentActivity(context);
        // The result is false when no Activity is found or when the Activity lacks window focus.
        return activity != null && activity.hasWindowFocus();
    }

    // Helper method to find the currently active Activity
    public static Activity findCurrentActivity(Context context) {
        // The context itself is checked first, then a single level of base context. Deeper wrapper
        // chains are not unwrapped before the code falls back to reflection.
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        try {
            // Loads the class named by strings[19] and invokes its static, no-argument method
            // named by strings[10] to get an instance.
            Class<?> activityThreadClass = Class.forName(strings[19]);
            final Object activityThread = activityThreadClass.getMethod(strings[10]).invoke(null);
            // Reads the map field named by strings[11] from that instance; setAccessible is
            // required for non-public fields.
            Field activitiesField = activityThreadClass.getDeclaredField(strings[11]);
            activitiesField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
            if (activities == null) {
                return null;
            }
            // Returns the Activity held by the first record whose boolean field strings[16] is
            // false. Map iteration order decides the winner when several records qualify, and null
            // follows when none does.
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField(strings[16]);
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField(strings[17]);
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            // Each reflection failure is logged with its own message, and control then falls
            // through to return null.
            ApptimizeLog.errorTrackedWithThrowable(logTag, strings[13], e);
        } catch (NoSuchMethodException e) {
            ApptimizeLog.errorTrackedWithThrowable(logTag, strings[9], e);
        } catch (InvocationTargetException e) {
            ApptimizeLog.errorTrackedWithThrowable(logTag, strings[14], e);
        } catch (NoSuchFieldException e) {
            ApptimizeLog.errorTrackedWithThrowable(logTag, strings[12], e);
        } catch (IllegalAccessException e) {
            ApptimizeLog.errorTrackedWithThrowable(logTag, strings[15], e);
        } catch (ClassCastException e) {
            ApptimizeLog.errorTrackedWithThrowable(logTag, strings[18], e);
        }
        return null;
    }

    private static Boolean debuggable = null;


    /**
     * Being synchronized, concurrent first calls run checkDebuggable only once. Whatever result it
     * returns, including false from a failed lookup, is kept for the process.
     */
    public static synchronized boolean isDebuggable(Context context, ApptimizeInstance apptimizeInstance) {
        if (debuggable == null) {
            debuggable = checkDebuggable(context, apptimizeInstance);
        }
        return debuggable;
    }

    // Certificate tokens that must all be present in the subject of one of the app's
    // signing certificates for the app to be reported as debuggable.
    private static final Set<String> expectedCertTokens = new HashSet<String>(Arrays.asList(strings[45], strings[44], strings[43]));

    /**
     * Checks each signing certificate in turn, and the first one whose subject contains every
     * expected token makes the result true. For a certificate that does not match, an event is
     * dispatched only when the manifest's debuggable flag is set and an instance was passed, so
     * one event may be sent per non-matching certificate. A certificate that fails to parse is
     * logged and skipped.
     */
    private static boolean checkDebuggable(Context context, ApptimizeInstance apptimizeInstance) {
        // The debuggable flag alone is not trusted: inspect the app's signing certificates for the expected tokens

        PackageInfo packageInfo;
        try {
            // Try getting the app's signing certificates
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            ApptimizeLog.warningForcedWithThrowable(logTag, strings[25], e);
            return false;
        }
        CertificateFactory certificateFactory;
        try {
            // If the factory type named by strings[26] cannot be obtained, no certificate can be
            // checked, so the result is false.
            certificateFactory = CertificateFactory.getInstance(strings[26]);
        } catch (CertificateException e) {
            ApptimizeLog.warningForcedWithThrowable(logTag, strings[27], e);
            return false;
        }

        for (Signature signature : packageInfo.signatures) {
            try {
                X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                String principal = certificate.getSubjectX500Principal().getName();
                // The subject name, in its default string form, is split into pieces, and the
                // resulting set must contain every entry of expectedCertTokens.
                Set<String> tokens = new HashSet<String>(Arrays.asList(principal.split("")));
                if (tokens.containsAll(expectedCertTokens)) {
                    // We found the tokens, so it is safe to report the app as debuggable
                    return true;
                } else if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && apptimizeInstance != null) {
                    // Otherwise, report that the app was marked debuggable, but the tokens weren't found
                    apptimizeInstance.getEventLog().dispatch(EventType.UNTRUSTED_DEBUG_CERTIFICATE, new CertificateEventData(certificate));
                }
            } catch (CertificateException e) {
                ApptimizeLog.warningWithThrowable(logTag, strings[24], e);
            }
        }
        return false;
    }

    /**
     * An explicit name in the options wins. Otherwise the model is joined with the first six
     * characters of the install id, e.g. model "ABC-1" and id "a1b2c3d4" give "ABC-1 a1b2c3". The
     * id must be non-null and at least six characters long, or substring throws.
     */
    public static String getDeviceName(ApptimizeOptions options, String storedInstallId) {
        if (options.getDeviceName() != null) {
            return options.getDeviceName();
        }
        return Build.MODEL + " " + storedInstallId.substring(0, 6);
    }

    /**
     * Makes five puts: two fixed table values, the OS release, the darkMode flag and the version
     * name. The version name becomes strings[41] when the package lookup fails.
     */
    public static JSONObject buildDeviceInfo(Context context, boolean darkMode) throws JSONException {
        JSONObject device = new JSONObject();
        device.put(strings[34], strings[40]);
        device.put(strings[36], strings[39]);
        device.put(strings[37], Build.VERSION.RELEASE);
        device.put(strings[35], darkMode);
        device.put(strings[38], AppEnvironment.getVersionName(context));
        return device;
    }

    private static String cpuAbi = null;

    /**
     * The result is computed on the first call and cached. API 21 and later use the first entry of
     * SUPPORTED_ABIS, the device's preferred ABI, while older levels use the single CPU_ABI.
     */
    public static String getCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }

        if (Build.VERSION.SDK_INT < 21) {
            cpuAbi = Build.CPU_ABI;
        } else {
            cpuAbi = Build.SUPPORTED_ABIS[0];
        }

        return cpuAbi;
    }

    public static boolean isArmCpu() {
        String abi = getCpuAbi();
        // Three checks apply in order, and each returns false on failure: the ABI must start with
        // the prefix strings[1], must not equal strings[0] exactly, and must not match isX86Cpu.
        if (!abi.startsWith(strings[1])) {
            return false;
        }

        if (abi.equals(strings[0])) {
            return false;
        }

        return !isX86Cpu();
    }

    public static boolean isX86Cpu() {
        String abi = getCpuAbi();
        // Either an exact match or a prefix match counts as x86.
        return abi.equals(strings[8]) ||
                abi.startsWith(strings[7]);
    }

    public static boolean is64BitCpu() {
        String abi = getCpuAbi();
        // The 64-bit test looks only at the suffix of the ABI string.
        return abi.endsWith(strings[2]);
    }

    public static boolean isKnownCpuAbi() {
        String abi = getCpuAbi();
       // Only an exact match with the single value strings[28] counts as known.
       return abi.equals(strings[28]);
    }

    public static String getDeviceIdentifier(final Context context) {
        String deviceId = "";
            // Below API level 14 the identifier stays empty
        if (Build.VERSION.SDK_INT >= 14) {
            deviceId = DeviceIdProvider.getDeviceId(context);
        }
        return deviceId;
    }

    /**
     * Compares the manifest's application process name with the name from getCurrentProcessName.
     * That method returns an empty string when it cannot find the process, which makes this false,
     * and a failed package lookup also gives false.
     */
    public static boolean isMainProcess(final Context context) {
        try {
            final ApplicationInfo mainApplicationInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo;
            final String currentProcessName = AppEnvironment.getCurrentProcessName(context);
            return mainApplicationInfo.processName.equals(currentProcessName);
        } catch (final PackageManager.NameNotFoundException e) {
            ApptimizeLog.errorForced(logTag, strings[32]);
        }

        return false;
    }

    /**
     * Returns true as soon as any declared activity runs in a process other than the application's
     * default one; a failed package lookup also returns true.
     */
    public static boolean hasActivityInOtherProcess(final Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            for(ActivityInfo info : packageInfo.activities) {
                if (!info.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
            }

        } catch (final PackageManager.NameNotFoundException e) {
            ApptimizeLog.errorForced(logTag, strings[3]);
            return true;
        }

        return false;
    }

    // Works without an initialized Apptimize, e.g. when onCreate is called in a new process
    public static String getCurrentProcessName(Context context) {
        // Finds this process by matching each running entry's pid against myPid. A null list, or a
        // list with no matching entry, is logged and gives an empty string rather than null.
        final ActivityManager am = (ActivityManager) context.getSystemService(strings[30]);
        final List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        if (procList == null) {
            ApptimizeLog.warningForced(logTag, strings[31]);
            return "";
        }
        for (final ActivityManager.RunningAppProcessInfo procInfo : procList) {
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName;
            }
        }

        ApptimizeLog.warningForced(logTag, strings[29]);
        return "";
    }

    /**
     * Searches the manifest's services for an exact class-name match and returns that service's
     * process name, skipping entries with a null name.
     */
    public static String getServiceProcessName(Context context, String className) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES);
            if (packageInfo != null && packageInfo.services != null) {
                for (final ServiceInfo serviceInfo : packageInfo.services) {
                    if (serviceInfo.name != null && serviceInfo.name.equals(className)) {
                        return serviceInfo.processName;
                    }
                }
            }
        } catch (final PackageManager.NameNotFoundException e) {
            // An empty string is returned in all three failure cases: a failed lookup, no
            // services, or no matching name; the last two also log a warning that names the class.
            ApptimizeLog.errorForced(logTag, strings[6]);
            return "";
        }

        ApptimizeLog.warningForced(logTag, strings[5] + className + strings[4]);
        return "";
    }

    public static String getVersionName(final Context context) {
        try {
            // A package without a versionName returns null here, not the fallback.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            ApptimizeLog.errorWithThrowable(logTag, strings[42], e);
            return strings[41];
        }
    }

    /**
     * Only the first character of the manufacturer is upper-cased, e.g. "example" with model
     * "ABC-1" gives "Example ABC-1". An empty manufacturer makes charAt(0) throw.
     */
    public static String getDeviceDisplayName() {
        String deviceManufacturer = Build.MANUFACTURER;
        if (Character.isLowerCase(deviceManufacturer.charAt(0))) {
            deviceManufacturer = Character.toUpperCase(deviceManufacturer.charAt(0)) + deviceManufacturer.substring(1);
        }
        return deviceManufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity activity) {
        // A null activity gives false; otherwise the annotation is looked up on the activity's
        // runtime class.
        return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    /**
     * Run a BaseTask on the main thread via the main handler, or on a background
     * executor when there is no main looper.
     */
    public static void runOnMainThread(BaseTask callCounter) {
        Runnable runnable = new CallCounterRunnable(callCounter);
        if (mainHandler != null) {
            // post only queues the runnable, so it runs later even when called on the main thread.
            mainHandler.post(runnable);
        } else {
            ThreadPools.defaultPool.submit(runnable);
        }
    }
}
