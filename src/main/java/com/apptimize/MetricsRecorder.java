/*
 * Keeps a change timestamp that moves forward whenever a metric or value is recorded, or a test is
 * participated in for the first time. getUpdateInfo takes a snapshot of that timestamp together
 * with the last state version and time. recordUpdate advances lastUpdate when an upload finishes,
 * so a timestamp greater than lastUpdate means there are changes not yet uploaded. Every method
 * holds the object's lock.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Knows whether the goals and values the app tracks changed since the last upload.
 */
public class MetricsRecorder {
    /**
     * Holds the test ids seen so far, so only the first participation in each test moves the
     * timestamp.
     */
    private final Set<Long> participatedTests = new HashSet<>();
    private long timestamp;
    private long stateVersion;
    private long stateTime;
    private long lastUpdate;
    private boolean stopped;

    public synchronized UpdateInfo getUpdateInfo() {
        return new UpdateInfo(this.timestamp, this.stateVersion, this.stateTime);
    }

    public synchronized long getLastUpdate() {
        return this.lastUpdate;
    }

    public synchronized void setLastState(long version, long time) {
        this.stateVersion = version;
        this.stateTime = time;
    }

    /** A test was participated in: its results start from now. */
    public synchronized void recordParticipation(long id) {
        if (this.participatedTests.add(id)) {
            touch();
        }
    }

    /**
     * Only the timestamp changes; the metric itself is not stored here.
     */
    public synchronized void recordMetric(String name, double amount) {
        touch();
    }

    public synchronized void recordValue(String name, double value) {
        touch();
    }

    /** The metrics of the given update were uploaded. */
    public synchronized void recordUpdate(UpdateInfo updateInfo) {
        // lastUpdate only moves forward, so an older upload that finishes late cannot move it
        // back.
        if (updateInfo.getTimestamp() > this.lastUpdate) {
            this.lastUpdate = updateInfo.getTimestamp();
        }
    }

    public synchronized void stop() {
        this.stopped = true;
    }

    private void touch() {
        // After stop, recording no longer moves the timestamp.
        if (!this.stopped) {
            // This keeps the timestamp strictly increasing even when the clock stalls or goes
            // back. From 1000 with the clock at 1000 it becomes 1001; with the clock at 5000 it
            // becomes 5000.
            this.timestamp = Math.max(this.timestamp + 1, System.currentTimeMillis());
        }
    }
}
