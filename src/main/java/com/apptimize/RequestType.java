/*
 * The two request kinds; each request class fixes its kind in its constructor.
 */
package com.apptimize;

/**
 * REALTIME requests report what happens in the app as it happens; BATCH requests carry collected state.
 */
public enum RequestType {
    REALTIME,
    BATCH
}
