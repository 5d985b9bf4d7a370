/*
 * Calls a native initialisation method by reflection. It passes the device SDK level, libArtStart,
 * the callback and logger names, the target SDK, five offsets from UnsafeOffsets and the QA-log
 * flag. The outcome goes into a shared AtomicBoolean, so the code holding that flag can read it
 * after the task runs. Reflection failures are reported to the event log with a stack trace and
 * leave the result false.
 */
package com.apptimize;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

class NativeInitTask extends BaseTask {

    final LegacyLoader loader;
    final Method initNative;
    final long libArtStart;
    final String callbackClassName;
    final String callbackMethodName;
    final Object nativeLogger;
    final String nativeLoggerClassName;
    final String nativeLoggerMethodName;
    final int targetSdkVersion;
    final UnsafeOffsets unsafeOffsets;
    final boolean enableQALogs;
    final AtomicBoolean result;

    NativeInitTask(LegacyLoader loader, Method initNative, long libArtStart, String callbackClassName, String callbackMethodName, Object nativeLogger, String nativeLoggerClassName, String nativeLoggerMethodName, int targetSdkVersion, UnsafeOffsets unsafeOffsets, boolean enableQALogs, AtomicBoolean result) {
        this.loader = loader;
        this.initNative = initNative;
        this.libArtStart = libArtStart;
        this.callbackClassName = callbackClassName;
        this.callbackMethodName = callbackMethodName;
        this.nativeLogger = nativeLogger;
        this.nativeLoggerClassName = nativeLoggerClassName;
        this.nativeLoggerMethodName = nativeLoggerMethodName;
        this.targetSdkVersion = targetSdkVersion;
        this.unsafeOffsets = unsafeOffsets;
        this.enableQALogs = enableQALogs;
        this.result = result;
    }

    @Override
    public void run() {
        boolean success = false;
        try {
            // The receiver is null, so initNative is called as a static method. invoke checks the
            // argument count and types at run time, so this order must match the method's
            // parameter list.
            success = (Boolean) initNative.invoke(null, Build.VERSION.SDK_INT, libArtStart, callbackClassName, callbackMethodName, nativeLogger, nativeLoggerClassName, nativeLoggerMethodName, targetSdkVersion, unsafeOffsets.methodOffset, unsafeOffsets.classOffset, unsafeOffsets.fieldOffset, unsafeOffsets.entryOffset, unsafeOffsets.indexOffset, enableQALogs);
        } catch (IllegalAccessException e) {
            // Access failures are reported with the second message, and exceptions thrown inside
            // the invoked method with the first. In both cases success stays false.
            loader.services.getEventLog().reportError(LegacyLoader.TAG, messages[1], ApptimizeLog.stackTraceToString(e));
        } catch (InvocationTargetException e) {
            loader.services.getEventLog().reportError(LegacyLoader.TAG, messages[0], ApptimizeLog.stackTraceToString(e));
        }
        // The flag is set on every path that reaches this line, so after a caught failure it reads
        // false rather than a value left from earlier.
        result.set(success);
    }

    /**
     * Although declared after run, this static array is filled during class initialisation, before
     * any instance can call run.
     */
    private static final String[] messages = new String[]{decode(""), decode("")};

    // Decodes an XOR-obfuscated string constant
    private static String decode(String encoded) {
        // Keys cycle every five chars: index 3 uses 113 and index 8 uses 113 again. The result is
        // interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
