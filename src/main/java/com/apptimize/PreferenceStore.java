package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Wrapper around {@link SharedPreferences} to store all SDK preferences
 */
public class PreferenceStore {
    private static final String TAG;
    private static final String[] strings;
    private static PreferenceStore instance = null;
    private ApptimizeInstance listener = null;
    private LifecycleHook lock = null;

    static {
        String[] table = new String[3];
        table[1] = decode("aFo8E4MgeE\u0007g\u001dI@k");
        table[0] = decode("Gaj|\u000fJr)_nV[tIco\u0001Hf9Xd[\u007f1\b0");
        table[2] = decode("\"?>\u000f*I8#*W9\u0005%V<-");
        strings = table;
        TAG = PreferenceStore.class.getSimpleName();
    }

    /**
     * Undoes the XOR encoding of the string table.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static void initialize(ApptimizeInstance l) {
        if (PreferenceStore.instance == null) {
            PreferenceStore.instance = new PreferenceStore(l);
        }
    }

    public static PreferenceStore getInstance() {
        return PreferenceStore.instance;
    }

    private PreferenceStore(ApptimizeInstance l) {
        super();
        this.listener = l;
        this.lock = new NoOpLifecycleListener();
    }

    SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences preferences;
        int mode = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mode |= PreferenceModes.extraModeFlags;
        }

        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            preferences = context.getSharedPreferences(PreferenceStore.strings[1] + context.getPackageName(), mode);
        }
        finally {
            StrictMode.setThreadPolicy(policy);
        }

        return preferences;
    }

    public synchronized boolean getBoolean(Context context, String key, boolean defaultValue) {
        context = context.getApplicationContext();
        AtomicReference reference = new AtomicReference(defaultValue);
        this.runWithStorage(new GetBooleanTask(this, reference, context, key, defaultValue));
        return (Boolean) reference.get();
    }

    public synchronized void putBoolean(Context context, String key, boolean value) {
        context = context.getApplicationContext();
        this.enqueue(context, new PutBooleanEdit(this, key, value));
    }

    public synchronized long getLong(Context context, String key, long defaultValue) {
        context = context.getApplicationContext();
        AtomicReference reference = new AtomicReference(defaultValue);
        this.runWithStorage(new GetLongTask(this, reference, context, key, defaultValue));
        return (Long) reference.get();
    }

    public synchronized void putLong(Context context, String key, long value) {
        context = context.getApplicationContext();
        this.enqueue(context, new PutLongEdit(this, key, value));
    }

    public synchronized String getString(Context context, String key, String defaultValue) {
        context = context.getApplicationContext();
        AtomicReference reference = new AtomicReference(defaultValue);
        this.runWithStorage(new GetStringTask(this, reference, context, key, defaultValue));
        return (String) reference.get();
    }

    public synchronized void putString(Context context, String key, String value) {
        context = context.getApplicationContext();
        this.enqueue(context, new PutStringEdit(this, key, value));
    }

    public synchronized void enqueue(Context context, PreferenceEdit op) {
        context = context.getApplicationContext();
        this.runWithStorage(new ApplyEditTask(this, context, op));
    }

    public synchronized void clearAll(Context context) {
        context = context.getApplicationContext();
        this.enqueue(context, new ClearEdit(this));
    }

    public void openStorage(Context context) {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            this.lock = new FileLifecycleHook(new File(context.getFilesDir(), PreferenceStore.strings[2]));
        }
        finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Runs the task while the lock is held; failures to acquire or release it are logged.
     */
    private void runWithStorage(BaseTask op) {
        try {
            this.lock.acquire();
            try {
                op.run();
            }
            finally {
                this.lock.release();
            }

            return;
        }
        catch(IOException e) {
            ApptimizeLog.errorWithThrowable(PreferenceStore.TAG, PreferenceStore.strings[0], e);
        }
    }
}
