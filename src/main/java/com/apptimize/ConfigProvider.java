/*
 * Each load rebuilds a map from test name to its variant names out of the request's tests. The new
 * map replaces the old one and the version goes up only when the two differ. loadFromRequest runs
 * the next stage before the change callbacks. preload updates the same map but never calls them.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pipeline stage that keeps the variant names of each test of the config for targeting; when they change it
 * counts a new version and tells its callbacks.
 */
public class ConfigProvider implements PipelineStage {
    /**
     * Copy-on-write lets callbacks be added while loadFromRequest iterates over them, with no
     * lock.
     */
    private final List<BaseTask> callbacks = new CopyOnWriteArrayList<>();
    private Map<String, Set<String>> variantKeys = new HashMap<>();
    private int version;

    public void addCallback(BaseTask callback) {
        this.callbacks.add(callback);
    }

    public PipelineStage asStage() {
        return this;
    }

    public synchronized int getVersion() {
        return this.version;
    }

    /**
     * update replaces the map rather than changing it, so a view returned earlier keeps showing
     * the old map.
     */
    public synchronized Map<String, Set<String>> getVariantKeys() {
        return Collections.unmodifiableMap(this.variantKeys);
    }

    public Map<String, Set<String>> getGroupedValues() {
        return getVariantKeys();
    }

    @Override
    public void loadFromRequest(ImageRequest request, BaseTask next) {
        boolean changed = update(request);
        // The callbacks run after next and outside the lock, so a callback that calls
        // getVariantKeys sees the new map.
        next.run();
        if (changed) {
            for (BaseTask callback : this.callbacks) {
                callback.run();
            }
        }
    }

    @Override
    public void preload(ImageRequest request, BaseTask next) {
        update(request);
        next.run();
    }

    private synchronized boolean update(ImageRequest request) {
        // Non-test requests leave the map and version alone.
        if (!(request instanceof TestSource)) {
            return false;
        }
        Map<String, Set<String>> keys = new HashMap<>();
        for (TestRecord record : ((TestSource) request).getTests()) {
            Set<String> names = keys.get(record.getName());
            if (names == null) {
                names = new HashSet<>();
                keys.put(record.getName(), names);
            }
            // A test with no variant name still gets its name entry with an empty set, so it
            // counts in the comparison.
            if (record.getVariantName() != null) {
                names.add(record.getVariantName());
            }
        }
        // Equal maps mean nothing changed, and reloading the same config fires no callbacks.
        // Example: {t1:[a,b]} then {t1:[b,a]} is equal, while adding t2 raises the version from 0
        // to 1.
        if (keys.equals(this.variantKeys)) {
            return false;
        }
        this.variantKeys = keys;
        this.version++;
        return true;
    }
}
