/*
 * Holds two immutable RuleCondition lists, included and excluded, plus a combined list, and
 * converts them to and from JSON. fromJson reads each list from an optional array key and builds
 * an instance, while toJson writes back only the non-empty lists. EMPTY is a shared instance with
 * no rules, and the JSON keys come from the keys table filled by unmask.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TriggerConditions {
    /**
     * All three lists of EMPTY are empty, so toJson adds nothing for it.
     */
    public static final TriggerConditions EMPTY = new TriggerConditions(Collections.<RuleCondition>emptyList(), Collections.<RuleCondition>emptyList());

    private final List<RuleCondition> included;
    private final List<RuleCondition> excluded;
    private final List<RuleCondition> all;

    private TriggerConditions(List<RuleCondition> included, List<RuleCondition> excluded) {
        // Each list is copied and wrapped as unmodifiable, so later changes to the caller's lists
        // do not reach this object.
        this.included = Collections.unmodifiableList(new ArrayList<>(included));
        this.excluded = Collections.unmodifiableList(new ArrayList<>(excluded));

        // The combined list is built from the copies with included rules first. For example, two
        // included and one excluded rule give three entries with the excluded rule last.
        List<RuleCondition> tmp = new ArrayList<>(this.included);
        tmp.addAll(this.excluded);
        this.all = Collections.unmodifiableList(tmp);
    }

    static TriggerConditions fromJson(JSONObject object, ApptimizeInstance config) throws JSONException {
		  // When Config.flag is true, each loop stops after its first element, so at most one rule
		  // per list is read.
		  boolean condition = Config.flag;
        List<RuleCondition> includedRules = new ArrayList<>();
        // optJSONArray returns null for an absent or non-array key, which leaves that list empty
        // instead of throwing.
        JSONArray array = object.optJSONArray(keys[0]);
        if (array != null) {
			  for (int j = 0; j != array.length(); ++j) {
				  // getJSONObject throws JSONException for an entry that is not an object, and
				  // that aborts the whole parse.
				  includedRules.add(RuleCondition.fromJson(array.getJSONObject(j), config));
				  if (condition) {
					  break;
				  }
			  }
		  }

        List<RuleCondition> excludedRules = new ArrayList<>();
        JSONArray array2 = object.optJSONArray(keys[1]);
        if (array2 != null) {
			  for (int j = 0; j != array2.length(); ++j) {
				  excludedRules.add(RuleCondition.fromJson(array2.getJSONObject(j), config));
				  if (condition) {
					  break;
				  }
			  }
		  }

        return new TriggerConditions(includedRules, excludedRules);
    }

    void toJson(JSONObject object) throws JSONException {
		  boolean condition = Config.flag;
        // Empty lists are skipped, so an instance with no rules adds no keys to object.
        if (!included.isEmpty()) {
            JSONArray included = new JSONArray();
            ListIterator<RuleCondition> listIterator = this.included.listIterator();
			  // The same Config.flag rule applies here, so at most one rule per list is written
			  // when it is set.
			  while (listIterator.hasNext()) {
				  RuleCondition rule = listIterator.next();
				  included.put(rule.toJson());
				  if (condition) {
					  break;
				  }
			  }
            // put replaces any value already stored under that key.
            object.put(keys[3], included);
        }

        if (!excluded.isEmpty()) {
            JSONArray excluded = new JSONArray();
            ListIterator<RuleCondition> listIterator = this.excluded.listIterator();
			  while (listIterator.hasNext()) {
				  RuleCondition rule = listIterator.next();
				  excluded.put(rule.toJson());
				  if (condition) {
					  break;
				  }
			  }
            object.put(keys[2], excluded);
        }
    }

    /**
     * Returns the precomputed unmodifiable list built in the constructor.
     */
    List<RuleCondition> getAll() {
        return all;
    }

    private static final String[] keys;
    static {
        String[] decoded = new String[4];
        decoded[0] = unmask("");
        decoded[1] = unmask("");
        decoded[2] = unmask("");
        decoded[3] = unmask("");
        keys = decoded;
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String unmask(String masked) {
        // Uses the same XOR scheme as the other tables, with this class's own five keys chosen by
        // i % 5.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
