/*
 * Immutable record of three long values: when the metrics last changed, plus the state version and
 * state time they were recorded under. Each value is set once by the constructor and read back
 * through its getter.
 */
package com.apptimize;

/** When the metrics were last changed, and the state version and time they were recorded under. */
public class UpdateInfo {
    private final long timestamp;
    private final long stateVersion;
    private final long stateTime;

    public UpdateInfo(long timestamp, long stateVersion, long stateTime) {
        this.timestamp = timestamp;
        this.stateVersion = stateVersion;
        this.stateTime = stateTime;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public long getStateVersion() {
        return this.stateVersion;
    }

    public long getStateTime() {
        return this.stateTime;
    }
}
