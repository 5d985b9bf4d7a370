package com.apptimize;

import java.lang.reflect.Method;

public interface HookCallbacks extends HookTarget {
    public void onInit();

    public void onEnd();

    public void onEvent(HookTarget that, Integer code);

    public void onRetry();

    public <Owner, Ret, Arg> void onMethodHooked(MethodRef<Owner, Ret, Arg> ref, Method m);

    public void onReset();

    public void onSuspend();

    public void onResume();
}
