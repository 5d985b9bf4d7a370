package com.apptimize;

/**
 * The watchdog's sampling settings: with a sampling target and interval set, the watchdog samples the threads
 * while it waits and keeps the last sample here.
 */
class ConfigStore {
    static volatile Object overrideHost;
    static volatile int overridePollInterval;
    static volatile String overrideUrl;

    private ConfigStore() {}

    static void setOverrideUrl(String url) {
        overrideUrl = url;
    }
}
