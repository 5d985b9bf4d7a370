/*
 * Logs at verbose level the hooked reference's name followed by the method; the private
 * constructor keeps the class from being instantiated.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Debug trace of the app's own calls to hooked view setters.
 */
class Recorder {
    private static final String TAG = Recorder.class.getSimpleName();

    private Recorder() {
    }

    static void record(MethodRef<?, ?, ?> ref, Method method) {
        ApptimizeLog.verbose(TAG, ref.getName() + ' ' + method);
    }
}
