package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Counts the goals and sums the values the app tracks, and knows whether they changed since the last upload.
 */
public class MetricsRecorder {
    private final Map<String, Double> metrics = new HashMap<>();
    private final Map<String, Double> values = new HashMap<>();
    private final Set<Long> removedTests = new HashSet<>();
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
    public synchronized void removeTest(long id) {
        if (this.removedTests.add(id)) {
            touch();
        }
    }

    public synchronized void recordMetric(String name, double amount) {
        Double current = this.metrics.get(name);
        this.metrics.put(name, (current == null ? 0.0 : current.doubleValue()) + amount);
        touch();
    }

    public synchronized void recordValue(String name, double value) {
        Double current = this.values.get(name);
        this.values.put(name, (current == null ? 0.0 : current.doubleValue()) + value);
        touch();
    }

    /** The metrics of the given update were uploaded. */
    public synchronized void recordUpdate(UpdateInfo updateInfo) {
        if (updateInfo.getTimestamp() > this.lastUpdate) {
            this.lastUpdate = updateInfo.getTimestamp();
        }
    }

    public synchronized Map<String, Double> getMetrics() {
        return new HashMap<>(this.metrics);
    }

    public synchronized Map<String, Double> getValues() {
        return new HashMap<>(this.values);
    }

    public synchronized void stop() {
        this.stopped = true;
    }

    private void touch() {
        if (!this.stopped) {
            this.timestamp = Math.max(this.timestamp + 1, System.currentTimeMillis());
        }
    }
}
