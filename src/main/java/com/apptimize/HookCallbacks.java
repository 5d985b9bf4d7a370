/*
 * Hook target that receives callbacks for init, end, retry, reset, suspend and resume, for coded
 * events from other targets, and for each method hooked.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface HookCallbacks extends HookTarget {
    public void onInit();

    public void onEnd();

    public void onEvent(HookTarget that, Integer code);

    public void onRetry();

    public void onMethodHooked(MethodRef<?, ?, ?> ref, Method m);

    public void onReset();

    public void onSuspend();

    public void onResume();
}
