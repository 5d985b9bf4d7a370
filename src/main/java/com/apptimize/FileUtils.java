/*
 * Stateless static helpers that read a file whole as UTF-8 text, delete a directory tree, describe
 * the Android user and platform, and convert or count values.
 */
package com.apptimize;

import android.os.Build;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    /** Contents of the file as UTF-8 text, or null when it is absent or cannot be read. */
    static String readText(File file) {
        // A missing file returns null without logging; a read error is logged at debug and also
        // returns null, so callers cannot tell the two cases apart.
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Bytes are gathered in 4096-byte chunks until read returns -1 and decoded only at the
            // end, so a multi-byte character split across two chunks still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            ApptimizeLog.debugWithThrowable(TAG, file.getPath(), e);
            return null;
        } finally {
            // The stream is closed on every path; a failure to close is ignored because the text
            // is already read or the error already logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Deletes the file, or the directory with everything in it. */
    static boolean deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion; children go first because a directory must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Only this file's own delete result is returned, so a child that could not be deleted
        // shows up as false here for the non-empty parent.
        return file.delete();
    }

    /** Id of the Android user the app runs as (0 for the device owner). */
    static String getUserId() {
        // Android gives each user a block of 100000 uids, so uid 1010123 gives "10" and uid 10123
        // gives "0".
        return String.valueOf(Process.myUid() / 100000);
    }

    /** Platform part of the SDK's user agent. */
    static String getPlatformInfo() {
        return "Android " + Build.VERSION.RELEASE + "; API " + Build.VERSION.SDK_INT;
    }

    /** Copies the map with string keys and each value of the given type (strings are made of any value). */
    static <V> Map<String, V> convertValues(Map<?, ?> map, Class<V> type) {
        Map<String, V> result = new LinkedHashMap<String, V>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            // Only a String target converts values; any other type is cast as it is, and type.cast
            // throws ClassCastException on a mismatch, such as an Integer when Long is asked.
            // Nulls stay null.
            if (type == String.class && value != null) {
                value = value.toString();
            }
            // Keys pass through String.valueOf, so keys 1 and "1" collide and the later entry
            // wins; LinkedHashMap keeps the source iteration order. Example: {1: 2} with
            // String.class gives {"1": "2"}.
            result.put(String.valueOf(entry.getKey()), type.cast(value));
        }
        return result;
    }

    static int countNonNull(Object... values) {
        // Example: countNonNull("a", null, 3) returns 2, and a call with no arguments returns 0.
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }
}
