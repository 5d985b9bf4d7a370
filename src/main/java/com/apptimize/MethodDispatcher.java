/*
 * Calls a target's methods by name through reflection, using a name-to-Method map that is supplied
 * from outside. Every failure is logged and turns into a null result.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Calls the methods registered on a target by the names they were registered under.
 */
class MethodDispatcher {
    private static final String TAG = MethodDispatcher.class.getSimpleName();
    final Object target;
    private final Map<String, Method> methods;

    MethodDispatcher(Object target, Map<String, Method> methods) {
        this.target = target;
        this.methods = methods;
    }

    /**
     * The result is null for an unknown name, an inaccessible method or a method that threw. It is
     * also null for a void method, so null alone does not mean failure.
     */
    Object dispatch(String name, Object[] args) {
        Method method = this.methods.get(name);
        if (method == null) {
            ApptimizeLog.errorForced(TAG, "No method registered as " + name + " on " + this.target.getClass().getName());
            return null;
        }
        try {
            // The args must match the method's parameters in number and type. An
            // IllegalArgumentException from invoke is not caught here, so it reaches the caller.
            return method.invoke(this.target, args);
        } catch (IllegalAccessException e) {
            ApptimizeLog.errorForcedWithThrowable(TAG, "Cannot call " + name, e);
        } catch (InvocationTargetException e) {
            // The cause is logged because it is the exception the called method actually threw;
            // InvocationTargetException only wraps it.
            ApptimizeLog.errorForcedWithThrowable(TAG, "Call of " + name + " failed", e.getCause());
        }
        return null;
    }
}
