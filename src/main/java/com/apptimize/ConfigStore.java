/*
 * Static volatile fields shared across threads, with no instances; setLastSample only stores the
 * string it is given.
 */
package com.apptimize;

/**
 * The watchdog's sampling settings: with a sampling target and interval set, the watchdog samples the threads
 * while it waits and keeps the last sample here.
 */
class ConfigStore {
    static volatile Object samplingTarget;
    static volatile int samplingIntervalMs;
    static volatile String lastSample;

    private ConfigStore() {}

    static void setLastSample(String url) {
        lastSample = url;
    }
}
