/*
 * Holds a null-safe equality test: two nulls are equal, a null and a non-null never are.
 */
package com.apptimize;

class StringUtil {

    /** Null-safe equality of two values. */
    static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
