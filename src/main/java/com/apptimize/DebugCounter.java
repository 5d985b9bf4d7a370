/*
 * Declares a generic type whose only member is a static int count field.
 */
package com.apptimize;

/**
 * Debug counter; the static count is an obfuscator flag that stays 0.
 */
public class DebugCounter<T> {

    public static int count;
}
