/*
 * Reads a stored JSON config from the data store and turns it into a StateSnapshot. readConfig
 * queries one string and parses it. loadConfig wraps buildConfig and turns any failure into null.
 * buildConfig builds a ConfigState from a nested object, then derives the enabled keys, a baseline
 * and the experiment assignments. A snapshot is produced only when the payload is a RuleSetConfig.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayloadParser {

    /**
     * Thirteen constants, used by index as JSON keys, the stored-config query key and log
     * messages.
     */
    static final String[] STRINGS = decodeStrings(new String[] {"", "", "", "", "", "", "", "", "", "", "", "", ""});

    private final static String logTag = PayloadParser.class.getSimpleName();

    // Constants are stored XOR-ed with a repeating five-value key
    private static String[] decodeStrings(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                chars[position] = (char) (chars[position] ^ keyAt(position));
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Same scheme with other values. For example, position 3 gives 3 % 5 = 3, which returns 45.
     */
    private static int keyAt(int position) {
        switch (position % 5) {
            case 0:
                return 119;
            case 1:
                return 126;
            case 2:
                return 47;
            case 3:
                return 45;
            default:
                return 103;
        }
    }

    /**
     * The transaction ends before parsing, so the store is released even if parsing fails. A
     * missing string returns null. Malformed JSON logs a warning and returns null.
     */
    static JSONObject readConfig(DataStore database) {
        String jsonConfig;
        StoreTransaction adapter = database.beginTransaction();
        try {
            jsonConfig = adapter.queryString(STRINGS[6]);
            adapter.markSuccessful();
        } finally {
            adapter.end();
        }
        /* parse json string to JSON object */
        try {
            if (jsonConfig == null) {
                return null;
            }

            return new JSONObject(jsonConfig);
        } catch (JSONException e) {
            ApptimizeLog.warning(logTag, STRINGS[7]);
            return null;
        }
    }

    /**
     * Returns null when config is null or the key is absent. It logs only when the nested object
     * is found.
     */
    public static JSONObject extractNested(JSONObject config) {
        if (config == null) {
            return null;
        }
        final JSONObject res = config.optJSONObject(STRINGS[2]);
        if (res != null) {
            ApptimizeLog.info(logTag, STRINGS[1]);
        }
        return res;
    }

    /**
     * Read configuration from DB and build a snapshot from it.
     * Returns null if nothing has been persisted or it can't be loaded.
     */
    public static StateSnapshot loadConfig(DataStore database, ApptimizeInstance aptInstance) {
        // readConfig has already turned missing or malformed JSON into null.
        JSONObject config = PayloadParser.readConfig(database);
        if (config == null) {
            ApptimizeLog.info(logTag, STRINGS[5]);
            return null;
        }
        ApptimizeLog.info(logTag, STRINGS[4]);

        try {
            return buildConfig(config, aptInstance);
        } catch (Exception e) {
            ApptimizeLog.warning(logTag, STRINGS[3]);
            return null;
        }
    }


    /**
     * Load the config from the passed nested JObject
     */
    static StateSnapshot buildConfig(JSONObject config, ApptimizeInstance aptInstance) throws JSONException {
        // getJSONObject throws JSONException when the key is missing, and loadConfig catches it.
        JSONObject nested = config.getJSONObject(STRINGS[0]);
        ConfigState configState = ConfigState.fromJson(nested, aptInstance);

        // Only continue to load if it was a RuleSet
        if (!(configState.getPayload() instanceof RuleSetConfig)) {
            return null;
        }

        Map<String, ExperimentState> experiments = new HashMap<>();
        Map<String, Object> allocations = new HashMap<>();
        Map<String, Long> appNames = new HashMap<>();
        Set<Long> activeExperiments = new HashSet<>();

        // The enabled keys must be computed first, because buildBaseline takes them as input.
        Set<String> conditions = readEnabledKeys(config, configState);
        // Always passed to the snapshot empty.
        List<JSONArray> rtv = new ArrayList<>();

        Map<String, Object> baseline = ConfigMapper.buildBaseline(configState, conditions);

        // Fills experiments, appNames and activeExperiments in place.
        parseAssignments(config, experiments, appNames, activeExperiments);

        return new StateSnapshot(configState, experiments, baseline, appNames, activeExperiments, conditions, rtv);
    }

    /**
     * Walks the assignment object's keys. Each entry's key must equal its experimentKey, otherwise
     * JSONException ends the whole load. A missing assignment object leaves the collections
     * untouched.
     */
    private static void parseAssignments(JSONObject config, Map<String, ExperimentState> e, Map<String, Long> dictionary, Set<Long> set) throws JSONException {
        JSONObject assignmentsJSON = config.optJSONObject(STRINGS[8]);
        if (assignmentsJSON == null) {
            return;
        }
        Iterator<?> it = assignmentsJSON.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            Assignment assignment = Assignment.fromJson(assignmentsJSON.getJSONObject(key));
            if (!key.equals(assignment.experimentKey)) {
                throw new JSONException(STRINGS[9]);
            }
            // Variant ids collect in a set, so two experiments sharing a variant add one id.
            set.add(assignment.variant.getId());
            ConfigMapper.applyAssignment(assignment, e, dictionary);
            // Checked after the current entry is applied, so when the flag is set exactly one
            // assignment is processed.
            if (ConditionNode.stopEarly) {
                break;
            }
        }
    }

    /**
     * Without the list key, enabled keys come from the rule set's conditions. With it, they come
     * from the array, and a null or empty name throws InvalidConfigException. Duplicate names
     * collapse in the set.
     */
    private static Set<String> readEnabledKeys(JSONObject config, ConfigState state) throws JSONException {
        final Set<String> baked = new HashSet<>();
        if (!config.has(STRINGS[11])) {
            ImageRequest rule = state.getPayload();
            if (rule instanceof RuleSetConfig) {
                for(final Rule condition : ((RuleSetConfig) rule).getConditions()) {
                    baked.add(condition.getKey());
                    if (ConditionNode.stopEarly){
                        break;
                    }
                }
            }
            return baked;
        }
        final JSONArray array;
        array = config.getJSONArray(STRINGS[12]);
        for (int i = 0; i != array.length(); ++i) {
            final String name = array.getString(i);
            // A single blank entry rejects the whole list, even if other names are valid.
            if (name == null || "".equals(name)) {
                throw new InvalidConfigException(STRINGS[10]);
            }
            baked.add(name);
            // As in parseAssignments, the current name is added before the early exit.
            if (ConditionNode.stopEarly){
                break;
            }
        }
        return baked;
    }
}
