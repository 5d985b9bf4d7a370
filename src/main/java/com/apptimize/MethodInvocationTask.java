/*
 * Wraps one reflective call: the method, the receiver, a result value and the arguments. get
 * writes a trace entry naming the method, then hands all four to DeviceFlags.dispatchInvocation
 * and returns what it returns.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class MethodInvocationTask extends ValueProvider {
    final Method method;
    final Object thisObj;
    final Object result;
    final Object[] args;

    MethodInvocationTask(final Method method, final Object thisObj, final Object result, final Object[] args) {
        this.method = method;
        this.thisObj = thisObj;
        this.result = result;
        this.args = args;
    }

    @Override
    public Object get() {
        // The trace line is logTag followed by the method's toString text.
        TraceLog.write(logTag + method);
        return DeviceFlags.dispatchInvocation(thisObj, method, result, args);
    }

    /**
     * Decoded once, when the class is initialized.
     */
    private static final String logTag = decode("");

    /**
     * Each char is XOR-ed with a key chosen by its index mod 5, e.g. index 3 gives 3 % 5 = 3 and
     * key 42; the result is interned so equal strings share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
