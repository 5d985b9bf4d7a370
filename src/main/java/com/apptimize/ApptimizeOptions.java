/*
 * Holds the settings the host app passes at setup, built by chaining setters that each return the
 * same object. Unset fields keep their defaults: WARNING for the log level and null for every
 * other field.
 */
package com.apptimize;

/**
 * Options the host app hands to {@link Apptimize#setup}: log level, how long a call waits for the
 * first config, and where the SDK's servers are.
 */
public class ApptimizeOptions {
    /** Log levels in ascending severity. */
    public enum LogLevel {
        /**
         * Declaration order gives the ascending severity the enum comment states, so ordinal()
         * follows it.
         */
        VERBOSE, DEBUG, INFO, WARNING, ERROR;

        /**
         * One-letter tag taken from the name's first character: WARNING gives "W" and ERROR gives
         * "E".
         */
        public String getTag() {
            return name().substring(0, 1);
        }
    }

    /**
     * Stays WARNING unless setLogLevel changes it; setLogLevel stores null as given.
     */
    private LogLevel logLevel = LogLevel.WARNING;
    private String deviceName = null;
    private Long updateMetaDataTimeout = null;
    private String serverUrl = null;
    private String dashboardUrl = null;

    public LogLevel getLogLevel() {
        return this.logLevel;
    }

    public ApptimizeOptions setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /** The device name to report; null lets the SDK derive it from the device. */
    public String getDeviceName() {
        return this.deviceName;
    }

    /** How long (ms) a call waits for the first config; null waits not at all. */
    public Long getUpdateMetaDataTimeout() {
        return this.updateMetaDataTimeout;
    }

    public ApptimizeOptions setUpdateMetaDataTimeout(Long timeout) {
        this.updateMetaDataTimeout = timeout;
        return this;
    }

    /** The address the config is fetched from (and devices register at). */
    public String getServerUrl() {
        return this.serverUrl;
    }

    public ApptimizeOptions setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    /** The WebSocket address of the dashboard's live connection; null opens none. */
    public String getDashboardUrl() {
        return this.dashboardUrl;
    }

    public ApptimizeOptions setDashboardUrl(String dashboardUrl) {
        this.dashboardUrl = dashboardUrl;
        return this;
    }
}
