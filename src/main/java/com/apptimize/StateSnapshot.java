package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * The running experiments of one config state: the values of the enrolled keys, the default (baseline) values, the
 * test id of each key and the ids of the enrolled variants.
 */
public class StateSnapshot {
    private final ConfigState configState;
    private final Map<String, ExperimentState> flagMap;
    private final Map<String, Object> variantMap;
    private final Map<String, Long> keyToId;
    private final Set<Long> activeIds;
    private final Set<String> enabledKeys;
    private final List<JSONArray> pending;

    public StateSnapshot(ConfigState configState, Map<String, ExperimentState> flagMap, Map<String, Object> variantMap, Map<String, Long> keyToId, Set<Long> activeIds, Set<String> enabledKeys, List<JSONArray> pending) {
        this.configState = configState;
        this.flagMap = Collections.unmodifiableMap(flagMap);
        this.variantMap = Collections.unmodifiableMap(variantMap);
        this.keyToId = Collections.unmodifiableMap(keyToId);
        this.activeIds = Collections.unmodifiableSet(activeIds);
        this.enabledKeys = Collections.unmodifiableSet(enabledKeys);
        this.pending = pending;
    }

    public ConfigState getConfigState() {
        return this.configState;
    }

    public Map<String, ExperimentState> getFlagMap() {
        return this.flagMap;
    }

    public Map<String, Object> getVariantMap() {
        return this.variantMap;
    }

    public Map<String, Long> getKeyToId() {
        return this.keyToId;
    }

    public Set<Long> getActiveIds() {
        return this.activeIds;
    }

    public Set<String> getEnabledKeys() {
        return this.enabledKeys;
    }

    public List<JSONArray> getPending() {
        return this.pending;
    }

    /** The tests of the payload whose test or variant id is one of the given ids. */
    public Iterable<TestRecord> getRecords(Set<Long> ids) {
        List<TestRecord> records = new ArrayList<>();
        ImageRequest payload = this.configState.getPayload();
        if (!(payload instanceof TestSource)) {
            return records;
        }
        for (TestRecord record : ((TestSource) payload).getTests()) {
            if (ids.contains(record.getId()) || ids.contains(record.getVariantId())) {
                records.add(record);
            }
        }
        return records;
    }

    public List<Reference> getReferences() {
        return this.configState.getPayload().getReferences();
    }

    /** Tells the callback which tests the change from one snapshot (null: none) to the other enrolled and unenrolled. */
    public static void transition(StateSnapshot from, StateSnapshot to, TransitionCallback callback) {
        Set<Long> before = from == null ? Collections.<Long>emptySet() : from.getActiveIds();
        Set<Long> after = to == null ? Collections.<Long>emptySet() : to.getActiveIds();
        if (from != null) {
            Set<Long> left = new HashSet<>(before);
            left.removeAll(after);
            for (TestRecord record : from.getRecords(left)) {
                callback.onUnenrolled(record);
            }
        }
        if (to != null) {
            Set<Long> joined = new HashSet<>(after);
            joined.removeAll(before);
            for (TestRecord record : to.getRecords(joined)) {
                callback.onEnrolled(record);
            }
        }
    }
}
