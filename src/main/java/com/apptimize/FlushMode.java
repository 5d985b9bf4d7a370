/*
 * Two constants with no fields or logic; callers pick the behavior by comparing against them.
 */
package com.apptimize;

/**
 * How soon a queued event should reach the server: STANDARD asks for an upload, DEFERRED waits for the next one.
 */
public enum FlushMode {
    STANDARD,
    DEFERRED
}
