package com.apptimize;

class StringUtil {

    /** Null-safe equality of two strings. */
    static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
