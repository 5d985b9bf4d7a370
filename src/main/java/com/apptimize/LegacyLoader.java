/*
 * Loads a native library and calls its init method, found by reflection, through NativeInitTask.
 * The call receives the library's start address from the memory map, class names to call back
 * into, the app's target SDK level, field offsets read with Unsafe, and the QA-logging flag. Every
 * library, class, method, field and message name comes from the names table. A failed load logs a
 * warning and returns false. Any exception after that is sent to the event log as an error and
 * also returns false, so callers see only the boolean.
 */
package com.apptimize;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the native method-hook engine (a library under a hidden name) and runs its init call through
 * {@link NativeInitTask}. When the library is not there, {@link #load} says so and setup goes on without hooks.
 */
class LegacyLoader {
    static final String TAG = LegacyLoader.class.getSimpleName();

    final ApptimizeInstance services;

    LegacyLoader(ApptimizeInstance services) {
        this.services = services;
    }

    /** True when the engine was loaded and its init call succeeded. */
    boolean load(Context context, boolean enableQALogs) {
        try {
            // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch.
            // SecurityException covers a load the platform refuses.
            System.loadLibrary(names[0]);
        } catch (UnsatisfiedLinkError e) {
            ApptimizeLog.warning(TAG, names[1]);
            return false;
        } catch (SecurityException e) {
            ApptimizeLog.warning(TAG, names[1]);
            return false;
        }
        try {
            Class<?> engine = Class.forName(names[2]);
            // The parameter list must match the method's declared signature exactly, or
            // getDeclaredMethod throws NoSuchMethodException, which the catch below reports.
            Method initNative = engine.getDeclaredMethod(names[3], int.class, long.class, String.class, String.class,
                    Object.class, String.class, String.class, int.class, long.class, long.class, long.class, long.class,
                    long.class, boolean.class);
            initNative.setAccessible(true);
            // NativeInitTask writes the outcome here. run() is called directly, so it completes on
            // this thread before result is read.
            AtomicBoolean result = new AtomicBoolean(false);
            new NativeInitTask(this, initNative, findLibraryStart(names[4]), ReflectionInvoker.class.getName(), names[5],
                    null, ApptimizeLog.class.getName(), names[6], context.getApplicationInfo().targetSdkVersion,
                    readOffsets(), enableQALogs, result).run();
            return result.get();
        } catch (Exception e) {
            this.services.getEventLog().reportError(TAG, names[7], ApptimizeLog.stackTraceToString(e));
            return false;
        }
    }

    /** Start address of the named library in this process's memory map, or 0 when it is not mapped. */
    private static long findLibraryStart(String library) throws IOException {
        // Each line starts with a hex start-end range. For a line beginning 7f1a2000-7f1b0000, the
        // text before '-' parses in base 16 to 0x7f1a2000. Only the first line that matches
        // counts.
        BufferedReader reader = new BufferedReader(new FileReader(names[8]));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.endsWith(library)) {
                    return Long.parseLong(line.substring(0, line.indexOf('-')), 16);
                }
            }
            return 0;
        } finally {
            reader.close();
        }
    }

    /** Offsets of the runtime's hidden fields in Method, Class and Field objects, read with the platform's Unsafe. */
    private static UnsafeOffsets readOffsets() throws Exception {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        Method objectFieldOffset = unsafeClass.getMethod("objectFieldOffset", Field.class);
        // From API 26, the three executable fields are looked up on Method's superclass; below
        // that, on Method itself.
        Class<?> executable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Method.class.getSuperclass() : Method.class;
        return new UnsafeOffsets(
                (Long) objectFieldOffset.invoke(unsafe, executable.getDeclaredField(names[9])),
                (Long) objectFieldOffset.invoke(unsafe, Class.class.getDeclaredField(names[10])),
                (Long) objectFieldOffset.invoke(unsafe, Field.class.getDeclaredField(names[11])),
                (Long) objectFieldOffset.invoke(unsafe, executable.getDeclaredField(names[12])),
                (Long) objectFieldOffset.invoke(unsafe, executable.getDeclaredField(names[13])));
    }

    /**
     * Built once when the class loads. Each step picks its entry by position, so reordering
     * entries changes which name every step uses.
     */
    private static final String[] names = new String[]{decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

    // Decodes an XOR-obfuscated string constant
    private static String decode(String encoded) {
        // Each char is XORed with one of five keys picked by its index mod 5, so index 7 uses the
        // key for 7 % 5 = 2. Because XOR undoes itself, the same routine maps both ways. The
        // result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
