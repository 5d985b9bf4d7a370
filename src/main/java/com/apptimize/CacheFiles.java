/*
 * Locates files in the app's cache directory and reads a marker file through FlagFileReader. Both
 * public readers go through read and differ only in the reset flag they pass along; the
 * ApptimizeInstance argument is not passed on.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** Marker files the SDK leaves in the app's cache directory between launches. */
class CacheFiles {
    static final String TAG = CacheFiles.class.getSimpleName();

    static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    static File getFile(Context context, String filename) {
        return new File(getCacheDirectory(context), filename);
    }

    /**
     * Same file that getFile returns for the name.
     */
    static File getResponseFile(Context context, String filename) {
        return getFile(context, filename);
    }

    /** Reads and deletes the marker file; null when there was none. */
    static CachedResponse consumeResponse(Context context, ApptimizeInstance instance, String filename) {
        return read(context, filename, false);
    }

    /** Reads the marker file and leaves a new empty one whose time marks this launch. */
    static CachedResponse readResponse(Context context, ApptimizeInstance instance, String filename) {
        return read(context, filename, true);
    }

    private static CachedResponse read(Context context, String filename, boolean reset) {
        AtomicReference<CachedResponse> fileFlagInfo = new AtomicReference<CachedResponse>(null);
        // FlagFileReader runs on the calling thread and reports its result through the
        // AtomicReference; if it sets nothing, the result is null. The application context is
        // passed rather than the caller's context.
        new FlagFileReader(context.getApplicationContext(), filename, fileFlagInfo, reset).run();
        return fileFlagInfo.get();
    }
}
