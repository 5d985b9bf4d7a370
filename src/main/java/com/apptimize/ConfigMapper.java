/*
 * Two helpers turn a stored config state into entries of the snapshot's maps. buildBaseline
 * collects per-key baselines for enabled rules, and applyAssignment writes one assignment's
 * experiment state and variant id under its key.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps a stored config onto the snapshot's key maps.
 */
final class ConfigMapper {
    private ConfigMapper() {
    }

    /** The baseline state of each enabled key of the config's rule set. */
    static Map<String, Object> buildBaseline(ConfigState state, Set<String> enabledKeys) {
        Map<String, Object> baseline = new HashMap<String, Object>();
        ImageRequest payload = state.getPayload();
        // Only a RuleSetConfig payload has rules, so any other payload gives an empty map. Keys
        // not in enabledKeys are left out, and with duplicate rule keys the later rule wins.
        if (payload instanceof RuleSetConfig) {
            for (Rule rule : ((RuleSetConfig) payload).getConditions()) {
                if (enabledKeys.contains(rule.getKey())) {
                    baseline.put(rule.getKey(), rule.getBaseline());
                }
            }
        }
        return baseline;
    }

    /**
     * Enters an assignment: its key gets the assigned variant's state (a test runs the variant's method, a variable
     * takes the variant's value) and the variant id.
     */
    static void applyAssignment(Assignment assignment, Map<String, ExperimentState> states, Map<String, Long> keyToId) {
        String method = assignment.variantJson.optString("method", null);
        String valueType = assignment.variantJson.optString("valueType", null);
        Object value = assignment.variantJson.opt("value");
        ExperimentState state;
        // A method in the variant JSON marks a test; without one the entry is a variable named
        // after the variant. Both get the raw value and valueType, either of which may be null.
        if (method != null) {
            state = new TestExperiment(assignment.experimentKey, method, false, valueType, value);
        } else {
            state = new VariableExperiment(assignment.experimentKey, assignment.variant.getName(), false, valueType, value);
        }
        // Both maps are overwritten for this key, so a second assignment to the same experiment
        // replaces the first.
        states.put(assignment.experimentKey, state);
        keyToId.put(assignment.experimentKey, assignment.variant.getId());
    }
}
