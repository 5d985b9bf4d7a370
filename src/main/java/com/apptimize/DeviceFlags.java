/*
 * Keeps the hook engine's process-wide state in static volatile flags and in a map from method to
 * callbacks. initialize loads the engine through LegacyLoader, and markReady and start record the
 * later setup steps. start must run before isEnabled or wasDisabled can return true, because both
 * need the stored instance. Hooked calls arrive at invokeHooked, and dispatchInvocation runs every
 * callback that addCallback registered for the method. Everything is static, and the private
 * constructor prevents instances.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the method-hook engine in this process: whether its native part came up, whether setup got past it,
 * and the callbacks to run after a hooked method was called. Without the native part setup goes on and no
 * method is hooked.
 */
class DeviceFlags {
    private static final String TAG = DeviceFlags.class.getSimpleName();

    /**
     * Mirrors engineLoaded after initialize, but verifyRuntime can clear it on its own.
     */
    static boolean available2;
    /**
     * While set, isActive reports false even if the engine loaded.
     */
    static boolean closed;

    /**
     * These are volatile so that threads other than the one that ran initialize or start see the
     * new values without taking a lock.
     */
    private static volatile boolean engineLoaded;
    private static volatile boolean ready;
    private static volatile boolean started;
    private static volatile ApptimizeInstance instance;
    /**
     * Guarded by its own monitor, not the class lock. Each method's list keeps registration order,
     * so a callback added twice runs twice.
     */
    private static final Map<Method, List<HookCallback>> callbacks = new HashMap<Method, List<HookCallback>>();

    private DeviceFlags() {}

    /** Loads and starts the native engine; false when it is not there or failed to start. */
    static synchronized boolean initialize(Context context, ApptimizeInstance apptimizeInstance, boolean enableQALogs) {
        // Each call does the load with a fresh LegacyLoader, so calling initialize again retries
        // and overwrites both flags with the latest outcome.
        engineLoaded = new LegacyLoader(apptimizeInstance).load(context, enableQALogs);
        available2 = engineLoaded;
        return engineLoaded;
    }

    /** Setup got past the engine step (whether or not the engine came up). */
    static void markReady() {
        ready = true;
    }

    /** Starts hooking for this SDK instance; {@code settings} is where the crash guard keeps its file. */
    static synchronized void start(ApptimizeInstance apptimizeInstance, Context context, String settings) {
        // instance is written before the volatile started, so a reader that sees started as true
        // also sees the instance. The checks still test it for null.
        instance = apptimizeInstance;
        ApptimizeCore.eventLog.set(apptimizeInstance.getEventLog());
        started = true;
        ApptimizeLog.debug(TAG, String.valueOf(settings));
    }

    /** The SDK runs here: it was started and not turned off since. */
    static boolean isEnabled() {
        ApptimizeInstance current = instance;
        // Reads the instance once into a local, so the null check and the call use the same object
        // even if start runs again in the meantime.
        return started && current != null && current.getProcessContext().isEnabled();
    }

    /** Setup got past the engine step. */
    static boolean isReady() {
        return ready;
    }

    /** The SDK was started and has been turned off since ({@link Apptimize#disable()}). */
    static boolean wasDisabled() {
        ApptimizeInstance current = instance;
        return started && current != null && !current.getProcessContext().isEnabled();
    }

    /** The native engine hooks methods in this process. */
    static boolean isActive() {
        return engineLoaded && !closed;
    }

    /** Checks that the engine still runs in this runtime; marks it unavailable when it does not. */
    static void verifyRuntime() {
        // Only ever clears available2; only initialize can set it back to true.
        if (!engineLoaded) {
            available2 = false;
        }
    }

    /** Runs {@code callback} after each call of {@code method}. */
    static void addCallback(Method method, HookCallback callback) {
        synchronized (callbacks) {
            List<HookCallback> list = callbacks.get(method);
            // The first callback registered for a method creates that method's list.
            if (list == null) {
                list = new ArrayList<HookCallback>();
                callbacks.put(method, list);
            }
            list.add(callback);
        }
    }

    /** Entry from the engine (through {@link ReflectionInvoker}) after a hooked call on {@code receiver}. */
    static Object invokeHooked(Object receiver, Method method, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
        // All eight parameters are packed into an eight-element array, whatever the hooked
        // method's real number of arguments.
        Object[] args = new Object[]{arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8};
        return new MethodInvocationTask(method, receiver, null, args).get();
    }

    /** Hands a hooked call to the callbacks of its method; returns the call's result. */
    static Object dispatchInvocation(Object thisObj, Method method, Object result, Object[] args) {
        List<HookCallback> list;
        synchronized (callbacks) {
            List<HookCallback> registered = callbacks.get(method);
            if (registered == null) {
                return result;
            }
            // The list is copied under the lock and the callbacks run outside it. A callback that
            // calls addCallback therefore cannot change the list being iterated, and other threads
            // are not blocked while callbacks run.
            list = new ArrayList<HookCallback>(registered);
        }
        for (HookCallback callback : list) {
            callback.afterCall(thisObj);
        }
        // The result passes through unchanged. Callbacks see only the receiver, not the arguments
        // or the result.
        return result;
    }
}
