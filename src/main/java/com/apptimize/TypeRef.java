/*
 * Names a class and optionally one of its public methods by name and parameter types; findMethod
 * looks the method up through reflection on each call.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * A class, and optionally one of its methods, named by a MethodRef.
 */
class TypeRef {
    private final Class<?> type;
    private final String methodName;
    private final Class<?>[] parameterTypes;

    TypeRef(Class<?> type, String methodName, Class<?>... parameterTypes) {
        this.type = type;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    Class<?> getType() {
        return type;
    }

    Method findMethod() throws NoSuchMethodException {
        // A reference without a method name throws NoSuchMethodException carrying the class name
        // instead of searching.
        if (methodName == null) {
            throw new NoSuchMethodException(type.getName());
        }
        return type.getMethod(methodName, parameterTypes);
    }
}
