/*
 * Moves a flags file from the cache directory into a shared atomic reference, stamped with the
 * file's last-modified time, and then deletes the file. If reset is set, an empty file is created
 * again at the same path afterwards. Disk writes are allowed under StrictMode only while run
 * executes, and the previous thread policy is restored in finally.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

final class FlagFileReader extends BaseTask {

    final Context context;
    final String filename;
    final AtomicReference<CachedResponse> fileFlagInfo;
    final boolean reset;

    private static final String[] messages = new String[]{decode(""), decode("")};

    FlagFileReader(Context context, String filename, AtomicReference<CachedResponse> fileFlagInfo, boolean reset) {
        this.context = context;
        this.filename = filename;
        this.fileFlagInfo = fileFlagInfo;
        this.reset = reset;
    }

    @Override
    public void run() {
        // allowThreadDiskWrites returns the previous policy. Restoring it in finally keeps the
        // relaxed policy from carrying over to later work on this thread.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            File flagsFile  = CacheFiles.getFile(context, filename);

            if (flagsFile.exists()) {
                String blob = FileUtils.readText(flagsFile);
                // The whole CachedResponse is replaced in one set, so readers of the
                // AtomicReference see either the old response or the new one, never a mix.
                fileFlagInfo.set(new CachedResponse(new Date(flagsFile.lastModified()), blob, null));
                // Deleting the file after reading means a later run will not load it again unless
                // it is recreated. The result of delete is ignored.
                flagsFile.delete();
                ApptimizeLog.info(CacheFiles.TAG, messages[0] + flagsFile.getAbsolutePath());
            }

            // This runs whether or not a file was found. If the file was just deleted, it is
            // created empty again, and any exception from createNewFile is swallowed.
            if (reset) {
                try {
                    flagsFile.createNewFile();
                    ApptimizeLog.info(CacheFiles.TAG, messages[1] + flagsFile.getAbsolutePath());
                } catch (Exception e) {
                    //Do Nothing
                }
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    // Decodes an XOR-obfuscated string constant
    private static String decode(String encoded) {
        // Keys cycle every five chars: index 2 and index 7 both use 109, and index 4 uses 60. The
        // result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
