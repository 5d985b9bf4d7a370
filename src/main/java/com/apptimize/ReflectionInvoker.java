/*
 * Passes the return value, the Method and all eight arguments unchanged to
 * DeviceFlags.invokeHooked and returns its result.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Forwards a hooked reflective call.
 */
public class ReflectionInvoker {
    public static Object invoke(Object returnValue, Method method, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8)
    {

        return DeviceFlags.invokeHooked(returnValue, method, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }
}
