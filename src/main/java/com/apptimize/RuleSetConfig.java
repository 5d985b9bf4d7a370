/*
 * Parses one rule set from a JSON object and writes it back out: schema version, identifier,
 * weight, a non-empty label list, conditions built by Rule.fromJson and optional actions built by
 * Action.fromJson. Validation happens entirely in the constructor, which throws
 * InvalidConfigException for a wrong version, an empty identifier, an empty label or an empty
 * label list. Any other failure, JSONException included, is rethrown unwrapped through
 * sneakyThrow. After construction the lists are only read: getters return unmodifiable views, and
 * collectReferences gathers the references of condition groups and the dependencies of each
 * action's change.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rule set parsed from JSON: identifier, weight, labels, conditions and actions.
 */
public class RuleSetConfig extends ImageRequest {

    /**
     * JSON key names and error messages, decoded once at class initialization and picked by index
     * during parsing and in toJson.
     */
    private static final String[] KEYS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    // Only schema version 3 is accepted.
    private final int schemaVersion;

    private final String identifier;

    private final int weight;

    /**
     * Filled only while the constructor runs, in the order of the JSON array.
     */
    private final List<String> labels = new ArrayList<>();

    private final List<Rule> conditions = new ArrayList<>();

    /**
     * Never null after construction; it stays empty when the actions key is missing.
     */
    private final List<Action> modifiers;

    protected RuleSetConfig(JSONObject json, ApptimizeInstance sdkCore) {
        // All steps sit inside one try, so checked JSON exceptions leave the constructor without a
        // throws clause.
        try {
            this.schemaVersion = json.getInt(KEYS[2]);
            // A value such as 2 or 4 fails here, before any other field is read.
            if (this.schemaVersion != 3) {
                throw new InvalidConfigException(KEYS[11]);
            }

            this.identifier = json.getString(KEYS[12]);
            // An empty identifier is rejected with its own message.
            if (this.identifier == null || "".equals(this.identifier)) {
                throw new InvalidConfigException(KEYS[1]);
            }

            // getInt throws if the weight is missing or cannot be read as a number, and that
            // exception escapes through sneakyThrow.
            this.weight = json.getInt(KEYS[8]);

            JSONArray labelsJSONArray = json.getJSONArray(KEYS[0]);
            for (int i = 0; i != labelsJSONArray.length(); ++i) {
                String registration = labelsJSONArray.getString(i);
                // Every label must be a non-empty string; one bad entry aborts the whole parse.
                if (registration == null || "".equals(registration)) {
                    throw new InvalidConfigException(KEYS[9]);
                }

                this.labels.add(registration);
            }
            // An empty array passes the loop but fails here, so at least one label is required.
            if (this.labels.size() == 0) {
                throw new InvalidConfigException(KEYS[6]);
            }

            // This condition array is required: getJSONArray throws if its key is absent.
            parseRules(this.conditions, json, KEYS[7], sdkCore);

            // When the checked key is present, a further condition array is appended to the same
            // list after the first.
            if (json.has(KEYS[3])) {
                parseRules(this.conditions, json, KEYS[10], sdkCore);
            }

            // Created before the optional check so toJson and collectReferences can iterate it
            // even when no actions were given.
            this.modifiers = new ArrayList();
            if (json.has(KEYS[5])) {
                JSONArray actionsJSONArray = json.getJSONArray(KEYS[4]);
                for (int i = 0; i != actionsJSONArray.length(); ++i) {
                    this.modifiers.add(Action.fromJson(actionsJSONArray.getJSONObject(i)));
                }
            }

        } catch (Throwable throwable) {
            // sneakyThrow never returns normally; the throw keyword tells the compiler the
            // constructor ends here, which it needs because the final fields may be unassigned on
            // this path.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Appends to result rather than replacing it, which lets the constructor fill one list from
     * two arrays.
     */
    private static void parseRules(List<Rule> result, JSONObject json, String key, ApptimizeInstance sdkCore) throws JSONException {
        JSONArray array = json.getJSONArray(key);
        for (int i = 0; i != array.length(); ++i) {
            result.add(Rule.fromJson(array.getJSONObject(i), sdkCore));
        }
    }

    /**
     * Behaves exactly like the constructor, including its unchecked throws.
     */
    public static RuleSetConfig parse(JSONObject json, ApptimizeInstance sdkCore) {
        return new RuleSetConfig(json, sdkCore);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Writes the scalars, then labels, conditions through Rule.toJson and actions through
        // Action.toJson, each as a new array in list order; an empty actions list still writes an
        // empty array.
        JSONObject result = new JSONObject();
        result.put(KEYS[17], schemaVersion);
        result.put(KEYS[14], identifier);
        result.put(KEYS[15], weight);

        JSONArray labelJSONArray = new JSONArray();
        for (String registration : labels) {
            labelJSONArray.put(registration);
        }
        result.put(KEYS[16], labelJSONArray);

        JSONArray conditionJSONArray = new JSONArray();
        for (Rule rule : conditions) {
            conditionJSONArray.put(rule.toJson());
        }
        result.put(KEYS[13], conditionJSONArray);

        JSONArray modifierJSONArray = new JSONArray();
        for (Action modifier : modifiers) {
            modifierJSONArray.put(modifier.toJson());
        }
        result.put(KEYS[18], modifierJSONArray);

        return result;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public List<String> getLabels() {
        // Callers cannot change labels through the returned list.
        return Collections.unmodifiableList(labels);
    }

    @Override
    public List<Reference> collectReferences() {
        // Duplicates are kept: a reference used by several conditions appears once per use.
        List<Reference> references = new ArrayList<>();
        for (Rule rule : getConditions()) {
            for (ConditionNode node : rule.getNodes()) {
                // Nodes that are not ConditionGroup instances contribute nothing.
                if (node instanceof ConditionGroup) {
                    for (ConditionHolder conditionHolder : ((ConditionGroup)node).getHolders()) {
                        references.addAll(conditionHolder.condition.references);
                    }
                }
            }
            // The root node is checked separately from getNodes, so if the root is also among the
            // nodes its references are added twice.
            ConditionNode node = rule.getRootNode();
            if (node instanceof ConditionGroup) {
                for (ConditionHolder conditionHolder : ((ConditionGroup)node).getHolders()) {
                    references.addAll(conditionHolder.condition.references);
                }
            }
        }
        // Action dependencies follow every condition reference in the result.
        for (Action modifier : modifiers) {
            references.addAll(modifier.change.dependencies);
        }
        return references;
    }

    public List<Rule> getConditions() {
        return Collections.unmodifiableList(conditions);
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves as it is; the
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * Each char is XOR-ed with a key chosen by its index mod 5, e.g. index 4 gives key 46;
     * interning makes equal results share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
