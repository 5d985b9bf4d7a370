/*
 * Decides whether the SDK should run for the current user and process, and keeps a per-process,
 * per-user cache file. The constructor resolves the process name, picks up the saved config and
 * remote responses, reads and then deletes any leftover cache file, and loads the opted-out and
 * enabled user sets from PreferenceStore. After that, applyServerConfig can switch the SDK off,
 * isActive and logIfDisabled read the flags, and sendPending reports the captured state once. File
 * names depend on processName, so it must be resolved before any of them is built; the
 * synchronized methods guard the flags and the cache file.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApptimizeConfigCache {

    /**
     * Fixed text table for log prefixes, preference keys, file-name prefixes, the charset, and the
     * system-service name; it is filled once at class load, before any instance reads it.
     */
    private static final String[] s = new String[39];
    static {
        // each entry is XOR-decoded with a five-value rolling key
        for (int i = 0; i < s.length; i++) {
            String str = "";
            char[] charArray = str.toCharArray();
            int i3 = 0;
            for (int i4 = 0; i4 < charArray.length; ) {
                char c = charArray[i4];
                // The key repeats every five characters, so the character at index 7 takes case 2
                // (7 % 5 = 2) and is XORed with 12.
                switch (i4 % 5) {
                    case 0:
                        i3 = 106;
                        break;
                    case 1:
                        i3 = 48;
                        break;
                    case 2:
                        i3 = 12;
                        break;
                    case 3:
                        i3 = 40;
                        break;
                    default:
                        i3 = 14;
                        break;
                }
                charArray[i4] = (char) (c ^ i3);
                i4++;
            }
            // Interning makes each decoded entry share one instance with any equal string.
            s[i] = new String(charArray).intern();
        }
    }

    private static final String TAG = ApptimizeConfigCache.class.getSimpleName();

    /**
     * Set by the constructor from the consumed config response and reported then cleared by
     * sendPending; remoteEntry is only read, for the timestamp comparison.
     */
    CachedResponse cacheEntry = null;
    CachedResponse remoteEntry = null;

    private final Context appContext;
    private final File cacheFile;
    private final boolean optedOut;
    /**
     * Holds the leftover cache file's contents or a marker from the table; a non-empty value makes
     * sendPending emit USER_SET_CHANGED with it.
     */
    private String cachedData = null;
    /**
     * Stays empty unless a running process with this pid is found; empty selects the default file
     * and response names.
     */
    private String processName = "";
    private final boolean debugMode;

    private boolean sdkDisabled = false;
    private boolean inEnabledSet = false;

    public ApptimizeConfigCache(Context context, ApptimizeInstance instance, boolean readProcess, boolean debugMode) {
        appContext = context.getApplicationContext();
        this.debugMode = debugMode;
        // With neither debugMode nor readProcess, the SDK is disabled and nothing is read from
        // disk; every final field must still be assigned before this early return.
        if (!debugMode) {
            if (!readProcess) {
                cacheFile = null;
                optedOut = false;
                cachedData = null;
                inEnabledSet = false;
                sdkDisabled = true;
                return;
            }
        }

        // Below Android 4.0 the SDK is disabled
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            cacheFile = null;
            optedOut = false;
            cachedData = null;
            inEnabledSet = false;
            sdkDisabled = true;
            // Reports and returns before any lookup or file I/O, so the final fields take their
            // disabled values here.
            Apptimize.reportUnsupportedVersion(s[5]);
            return;
        }
        if (readProcess) {
            try {
                int myPid = android.os.Process.myPid();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(s[12]);
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Matching on pid picks out this process among all processes of the app.
                    if (process.pid == myPid) {
                        processName = process.processName;
                        break;
                    }
                }
            } catch (Exception ex) {
                // keep the default process name
            }
        }

        // Built from processName, so the process lookup above must come first.
        cacheEntry = CacheFiles.consumeResponse(context, instance, buildConfigName());
        if (cacheEntry != null) {
            ApptimizeLog.debug(TAG, s[14] + cacheEntry.getTimestamp().getTime() + " " + cacheEntry.getTimestamp() + s[7] + cacheEntry.getContent());
        }

        remoteEntry = CacheFiles.readResponse(context, instance, buildRemoteName());
        if (remoteEntry != null) {
            ApptimizeLog.debug(TAG, s[11] + remoteEntry.getTimestamp().getTime() + " " + remoteEntry.getTimestamp());
        }

        // allowThreadDiskReads returns the previous policy, which the finally block restores even
        // if opening or reading the file throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            cacheFile = new File(context.getCacheDir(), buildCacheFileName());
            cachedData = readCache();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        // Leftover contents mark the user as seen, and the file is then deleted so the same
        // contents are not picked up by a later construction.
        if (cachedData != null) {
            saveSeenUser();
            cacheFile.delete();
        }
        if (cacheEntry != null && cacheEntry.getContent() != null && cacheEntry.getContent().length() > 0 &&
                cacheEntry.getContent().split("").length > 0 && cacheEntry.getContent().split("")[0].equals(s[6])) {
            cachedData = s[15];
            saveSeenUser();
        } else if (cachedData == null && cacheEntry != null && remoteEntry != null &&
                cacheEntry.getTimestamp().getTime() < (remoteEntry.getTimestamp().getTime() + 60000)) {
            cachedData = s[9];
            saveSeenUser();
        }


        Set<String> userSet = loadUserSet(s[4]);
        // Opt-out status is fixed at construction; later changes to the stored set do not affect
        // this instance.
        optedOut = userSet.contains(FileUtils.getUserId());
        ApptimizeLog.debug(TAG, s[10] + optedOut + s[8] +
                userSet);

        Set<String> enabledUserSet = loadUserSet(s[13]);
        inEnabledSet = enabledUserSet.contains(FileUtils.getUserId());
        // sdkDisabled is set straight from membership in the stored enabled set.
        sdkDisabled = inEnabledSet;
    }

    /**
     * Returns null when the file is missing or when reading fails; an empty file makes next()
     * throw, which is caught, so it also yields null. The Scanner is closed in every case.
     */
    public String readCache() {
        if (!cacheFile.exists()) {
            return null;
        }

        Scanner in = null;
        String contents = null;
        try {
            in = new Scanner(cacheFile, s[20]);
            contents = in.useDelimiter(s[22]).next();
        } catch (Exception ex) {
            ApptimizeLog.debug(TAG, s[21] + ex);
        } finally {
            if (in != null)
                in.close();
        }

        return contents;
    }

    /**
     * Loads the stored set, adds the current user id (a HashSet ignores a repeat), and stores it
     * as a JSON array string; the warning is logged even when normal logging is off.
     */
    private void saveSeenUser() {
        String user = FileUtils.getUserId();
        ApptimizeLog.warningForced(TAG, s[34] + cachedData);

        Set<String> userSet = loadUserSet(s[35]);
        userSet.add(user);

        JSONArray userSetArray = new JSONArray(userSet);
        saveSetting(s[33], userSetArray.toString());
    }

    /**
     * Parses the blacklist before the try, so the check in finally still runs if storing the
     * enabled list throws. For a listed user both flags are set under the lock.
     * onDeviceLoggingEnabled is called outside the lock, and only when the SDK was not already
     * disabled.
     */
    public void applyServerConfig(JSONObject config) {
        Set<String> deviceBlacklist = parseUserSet(config, s[38]);
        try {
            Set<String> enabledUserList = parseUserSet(config, s[37]);
            JSONArray enabledUserArray = new JSONArray(enabledUserList);
            saveSetting(s[36], enabledUserArray.toString());
        } finally {
            if (deviceBlacklist.contains(FileUtils.getUserId())) {
                boolean shouldActivateSdk = true;
                synchronized (this) {
                    if (sdkDisabled) {
                        shouldActivateSdk = false;
                    }

                    sdkDisabled = true;
                    inEnabledSet = true;
                }

                if (shouldActivateSdk) {
                    Apptimize.onDeviceLoggingEnabled();
                }
            }
        }
    }

    /**
     * Example: with no process name the result is s[18] + userId; with one, s[19] + processName +
     * userId, so each process gets its own file.
     */
    private String buildCacheFileName() {
        return (processName.equals("")) ? s[18] + FileUtils.getUserId() : s[19] + processName + "" + FileUtils.getUserId();
    }

    private String buildConfigName() {
        return (processName.equals("")) ? s[2] : s[3] + processName;
    }

    private String buildRemoteName() {
        return (processName.equals("")) ? s[0] : s[1] + processName;
    }

    public synchronized boolean isSdkDisabled() {
        return sdkDisabled;
    }

    public String getCacheFilePath(Context applicationContext) {
        return CacheFiles.getResponseFile(applicationContext, buildConfigName()).getAbsolutePath();
    }

    public synchronized void setSdkDisabled(boolean sdkDisabled) {
        this.sdkDisabled = sdkDisabled;
    }

    /**
     * Returns false while the SDK is enabled, so the caller logs as usual. Otherwise the prefix is
     * chosen in order: enabled-set membership, then debugMode, then the default. The message is
     * logged at the forced, tracked level that LogLevelMap.map gives for the level. An unmapped
     * level logs nothing but still returns true.
     */
    public boolean logIfDisabled(ApptimizeOptions.LogLevel level, String tag, String message) {
        if (!isSdkDisabled()) {
            return false;
        }


        String logRules = "";
        if (inEnabledSet) {
            logRules = s[27] + FileUtils.getUserId() + s[28];
        } else if (debugMode) {
            logRules = s[25];
        } else {
            logRules = s[26];
        }
        message = logRules + message;

        switch (LogLevelMap.map[level.ordinal()]) {
            case 1:
                ApptimizeLog.verboseForcedTracked(tag, message);
                return true;
            case 2:
                ApptimizeLog.debugForcedTracked(tag, message);
                return true;
            case 3:
                ApptimizeLog.infoForcedTracked(tag, message);
                return true;
            case 4:
                ApptimizeLog.warningForcedTracked(tag, message);
                return true;
            case 5:
                ApptimizeLog.errorForcedTracked(tag, message);
                return true;
            default:
                return true;
        }
    }

    /**
     * Returns false without writing when the constructor took a disabled path and left cacheFile
     * null. Each call overwrites the whole file, and a failure in close also turns the result
     * false.
     */
    public synchronized boolean writeCache(String data) {
        boolean success = false;
        if (cacheFile == null) {
            return success;
        }

        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(cacheFile);

            byte[] bytes = data.getBytes(s[29]);
            out.write(bytes, 0, bytes.length);
            out.flush();

            success = true;
        } catch (IOException ex) {
            success = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    success = false;
                }
            }
            StrictMode.setThreadPolicy(policy);
        }

        return success;
    }

    /**
     * Does nothing when cacheFile is null; the previous thread policy is restored afterwards.
     */
    public synchronized void deleteCache() {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            if (cacheFile != null) {
                cacheFile.delete();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Both conditions must hold: not opted out at construction and not currently disabled.
     */
    public synchronized boolean isActive() {
        return !optedOut && !sdkDisabled;
    }

    /**
     * A missing key gives an empty set; on malformed JSON the error is logged and any entries read
     * before the failure are kept.
     */
    private synchronized Set<String> loadUserSet(String shortName) {
        Set<String> resultSet = new HashSet<String>();
        String setJson = PreferenceStore.getInstance().getString(appContext, shortName, null);
        if (setJson != null) {
            try {
                JSONArray userList = new JSONArray(setJson);
                for (int i = 0; i < userList.length(); ++i) {
                    resultSet.add(userList.getString(i));
                }
            } catch (JSONException ex) {
                ApptimizeLog.errorWithThrowable(TAG, s[17], ex);
            }
        }
        return resultSet;
    }

    private synchronized void saveSetting(String shortName, String value) {
        PreferenceStore.getInstance().putString(appContext, shortName, value);
    }

    /**
     * A missing or non-array key gives an empty set; an entry that getString rejects is logged and
     * skipped, and the rest are still added.
     */
    private static Set<String> parseUserSet(JSONObject configData, String shortName) {
        Set<String> resultSet = new HashSet<String>();
        JSONArray userList = configData.optJSONArray(shortName);
        if (userList != null) {
            for (int i = 0; i < userList.length(); ++i) {
                try {
                    resultSet.add(userList.getString(i));
                } catch (JSONException ex) {
                    ApptimizeLog.errorWithThrowable(TAG, s[16], ex);
                }
            }
        }

        return resultSet;
    }

    /**
     * The saved config is reported at most once per instance because cacheEntry is cleared; the
     * user-set event is not guarded and repeats on every call.
     */
    public void sendPending(ApptimizeInstance instance) {
        if (cacheEntry != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            if (cacheEntry.getContent() != null && cacheEntry.getContent().length() > 0) {
                params.put(s[23], cacheEntry.getContent());
            }
            instance.getEventLog().trackEvent(EventType.SAVED_CONFIG, params);

            // reset so it is reported only once
            cacheEntry = null;
        }

        if (cachedData != null && cachedData.length() != 0) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(s[24], cachedData);
            instance.getEventLog().trackEvent(EventType.USER_SET_CHANGED, params);
        } else if (optedOut) {
            instance.getEventLog().trackEvent(EventType.USER_SET_CHANGED);
        }
    }

    /**
     * listFiles returns null when the directory is missing or unreadable, and that case is
     * skipped. Each file whose name starts with any of the three prefixes is passed to
     * consumeResponse by name.
     */
    public static void cleanupStaleCaches(Context context, ApptimizeInstance instance) {
        File cacheDir = CacheFiles.getCacheDirectory(context);
        File[] listFiles = cacheDir.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (File oldFile : listFiles) {
                if (oldFile.getName().startsWith(s[31]) || oldFile.getName().startsWith(s[32]) ||
                        oldFile.getName().startsWith(s[30])) {
                    CacheFiles.consumeResponse(context, instance, oldFile.getName());
                }
            }
        }
    }
}
