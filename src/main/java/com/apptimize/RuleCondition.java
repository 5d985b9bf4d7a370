/*
 * Parses a targeting rule condition from JSON into a value source, an operator and a typed value,
 * writes it back to JSON, and evaluates it against a TargetingContext with three possible results:
 * TRUE, FALSE, or null for unknown. fromJson picks the value shape from operatorTypes by operator,
 * and evaluate dispatches on that shape. Single and list values are compared with coercion between
 * numbers and numeric strings, and can be compared as versions; sets are intersected, maps are
 * matched through ExperimentItem, and compound conditions recurse into child conditions. Static
 * helpers filter and serialize collections of conditions. getKeys walks a condition tree, filling
 * device URL templates with context attributes and a priority parameter. JSON keys, log text, a
 * regex and charset names are read by index from the STRINGS table, which is decoded when the
 * class loads.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A targeting rule condition, parsed from JSON and evaluated against a targeting context.
 */
public class RuleCondition {
    /**
     * Filled once by the static block below and read by index everywhere else, so reordering the
     * encoded entries changes what every index refers to.
     */
    static final String[] STRINGS;
    static {
        // Entries are decoded one for one, so each STRINGS index matches the position of its
        // encoded entry.
        final String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    static final String TAG = RuleCondition.class.getSimpleName();

    public static int flowState;

    private ApptimizeInstance environment;

    private ValueSource valueSource;
    private Operator operator;
    private ValueType valueType;
    private Object value; // type indicated by valueType;

    /**
     * Decides which JSON key and value shape fromJson reads for an operator, and which evaluate
     * path runs. An operator missing from this map gets ValueType.INVALID through valueTypeFor.
     */
    private static final Map<Operator, ValueType> operatorTypes;
    static {
        operatorTypes = new HashMap<>();
        operatorTypes.put(Operator.EQUALS, ValueType.SINGLE);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.SINGLE);
        operatorTypes.put(Operator.MATCHES_REGEX, ValueType.SINGLE);
        operatorTypes.put(Operator.NOT_MATCHES_REGEX, ValueType.SINGLE);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.SINGLE);
        operatorTypes.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.SINGLE);
        operatorTypes.put(Operator.LESS_THAN, ValueType.SINGLE);
        operatorTypes.put(Operator.LESS_THAN_OR_EQUAL, ValueType.SINGLE);
        operatorTypes.put(Operator.IS_TRUE, ValueType.SINGLE);
        operatorTypes.put(Operator.CONTAINS, ValueType.MAP);
        operatorTypes.put(Operator.IN, ValueType.LIST);
        operatorTypes.put(Operator.NOT_IN, ValueType.LIST);
        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);
        operatorTypes.put(Operator.AND, ValueType.COMPOUND);
        operatorTypes.put(Operator.OR, ValueType.COMPOUND);
        operatorTypes.put(Operator.NOT, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_UNKNOWN, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_KNOWN, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_NULL, ValueType.ATTRIBUTE);
        operatorTypes.put(Operator.IS_NOT_NULL, ValueType.ATTRIBUTE);
        operatorTypes.put(Operator.EXISTS, ValueType.ATTRIBUTE);
        operatorTypes.put(Operator.NOT_EXISTS, ValueType.ATTRIBUTE);
        operatorTypes.put(Operator.IS_OPERATOR, ValueType.ATTRIBUTE);
        operatorTypes.put(Operator.IS_NOT_OPERATOR, ValueType.ATTRIBUTE);
    }

    /**
     * Compiled once when the class loads; compareVersions reads each successive find of this
     * pattern as one integer component of a version.
     */
    private static final Pattern VERSION_NUMBER_PATTERN = Pattern.compile(decode(""));

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            // index % 5 selects the key for each character, so the key sequence repeats every five
            // characters; positions 2 and 4 share a value.
            switch (index % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // intern returns the pooled instance, so equal decoded strings are the same object.
        return new String(chars).intern();
    }

    /**
     * Private, so instances come only from fromJson, and valueType always comes from
     * valueTypeFor(operator) there.
     */
    private RuleCondition(ValueType valueType, ValueSource valueSource, Operator operator, Object value, ApptimizeInstance e) {
        this.valueType = valueType;
        this.valueSource = valueSource;
        this.operator = operator;
        this.value = value;
        this.environment = e;
    }

    /**
     * Child conditions of a compound are parsed recursively with the same e. A SINGLE or ATTRIBUTE
     * value read with get throws JSONException when its key is absent, and that exception leaves
     * this method.
     */
    @SuppressWarnings("unchecked")
    public static RuleCondition fromJson(JSONObject object, ApptimizeInstance e) throws JSONException {
        // Each present source key replaces the previous choice, so the later checks take
        // precedence; the source count check below throws before a condition with several sources
        // is built.
        ValueSource valueSource = null;
        final String literalString = object.optString(STRINGS[21], null);
        if (literalString != null) {
            valueSource = new LiteralValueSource(literalString);
        }
        final String template = object.optString(STRINGS[13], null);
        if (template != null) {
            valueSource = new TemplateValueSource(template);
        }
        final String expression = object.optString(STRINGS[15], null);
        if (expression != null) {
            valueSource = new ExpressionValueSource(expression);
        }
        final String userAttribute = object.optString(STRINGS[18], null);
        if (userAttribute != null) {
            // NestedValueSource is the only source that receives e.
            valueSource = new NestedValueSource(userAttribute, e);
        }
        final String attribute = object.optString(STRINGS[11], null);
        if (attribute != null) {
            valueSource = new AttributeValueSource(attribute);
        }

        Object value = null;
        Object valueList = null;
        Object valueSet = null;
        Object valueMap = null;

        // The one-argument optString returns a default instead of null when the key is absent, so
        // a missing operator goes through operatorFromString like any other unrecognised text.
        final Operator operator = operatorFromString(object.optString(STRINGS[25]));
        ValueType valueType = valueTypeFor(operator);

        // Each branch sets at most one of value, valueList, valueSet and valueMap; the merges
        // below then move that one into value.
        if (valueType == ValueType.COMPOUND) {
            final JSONArray valueArray = object.optJSONArray(STRINGS[14]);
            if (valueArray != null) {
                final List<RuleCondition> valueMapList = new ArrayList<>();
                for (int index = 0; index != valueArray.length(); ++index) {
                    // A child that is not a JSON object or fails to parse, including a nested
                    // multiple-source JSONException, is stored as null. This keeps positions
                    // aligned with the JSON array, and evaluateCompound treats the entry as
                    // unknown.
                    try {
                        final JSONObject childObject = valueArray.getJSONObject(index);
                        valueMapList.add(RuleCondition.fromJson(childObject, e));
                    } catch (Exception exception) {
                        valueMapList.add(null);
                    }
                }
                valueMap = Collections.unmodifiableList(valueMapList);
            }
        } else if (valueType == ValueType.LIST) {
            final JSONArray valueArray = object.optJSONArray(STRINGS[16]);
            if (valueArray != null) {
                final List<Object> valueList1 = new ArrayList<>();
                for (int index = 0; index != valueArray.length(); ++index) {
                    // JSON nulls, and elements that are neither String nor Number, such as
                    // booleans or nested objects, become null entries. evaluateListValue then
                    // returns null unless a later element matches, so [true, 5] can only give TRUE
                    // or unknown.
                    if (valueArray.isNull(index)) {
                        valueList1.add(null);
                    } else {
                        final Object valueElement = valueArray.get(index);
                        if (valueElement instanceof String ||
                            valueElement instanceof Number) {
                            valueList1.add(valueArray.get(index));
                        } else {
                            valueList1.add(null);
                        }
                    }
                }
                valueList = Collections.unmodifiableList(valueList1);
            }
        } else if (valueType == ValueType.SET && operator == Operator.INTERSECTS) {
            final JSONArray valueArray = object.optJSONArray(STRINGS[23]);
            if (valueArray != null) {
                final Set<Object> valueSet1 = new HashSet<>();
                for (int index = 0; index != valueArray.length(); ++index) {
                    if (valueArray.isNull(index)) {
                        valueSet1.add(null);
                    } else {
                        final Object valueElement = valueArray.get(index);
                        // Numbers are stored through toString, so a JSON array [3, "a"] becomes
                        // the set {"3", "a"}. The Integer and Number branches produce the same
                        // kind of entry.
                        if (valueElement instanceof String){
                            valueSet1.add(valueArray.get(index));
                        } else if (valueElement instanceof Integer) {
                            valueSet1.add(valueArray.get(index).toString());
                        } else if (valueElement instanceof Number) {
                            valueSet1.add(valueArray.get(index).toString());
                        } else {
                            valueSet1.add(null);
                        }
                    }
                }
                // HashSet collapses duplicate entries, for example [3, "3"] becomes the single
                // string "3".
                valueSet = Collections.unmodifiableSet(valueSet1);
            }
        } else if (valueType == ValueType.MAP && operator == Operator.CONTAINS) {
            final JSONObject variableAttributes = object.optJSONObject(STRINGS[19]);
            if (variableAttributes == null) {
                valueMap = null;
            } else {
                valueMap = Collections.unmodifiableMap(FileUtils.convertValues(JsonUtil.toMap(variableAttributes), String.class));
            }
        } else if (valueType == ValueType.SINGLE || valueType == ValueType.ATTRIBUTE) {
            // isNull is true both for a missing key and for an explicit JSON null.
            if (object.isNull(STRINGS[22])) {
                value = null;
            } else {
                // JSONObject.get throws JSONException when this key is missing, even though the
                // key checked just above was present.
                value = object.get(STRINGS[17]);
                // Booleans, arrays and objects are dropped to null. An IS_TRUE condition therefore
                // usually carries a null value, which compareValues handles specially for Boolean
                // inputs.
                if (!(value instanceof String || value instanceof Number)) {
                    value = null;
                }
            }
        } else {
            // Reached only for ValueType.INVALID, since every other type is handled above. The raw
            // value is kept but evaluate returns null for INVALID conditions.
            ApptimizeLog.info(TAG, STRINGS[20]);
            value = object.opt(STRINGS[12]);
        }

        // Reject conditions with more than one value source
        int sourceCount = FileUtils.countNonNull(literalString,
                template,
                userAttribute,
                expression, attribute);

        if (sourceCount > 1)
        {
            throw new JSONException(STRINGS[24]);
        }

        // At most one of these merges fires, because at most one shape variable was set above.
        if (value == null && valueList != null) {
            value = valueList;
        }

        if (value == null && valueSet != null) {
            value = valueSet;
        }

        if (value == null && valueMap != null) {
            value = valueMap;
        }

        // A null valueSource is allowed here; evaluate and toJsonFor check for it later.
        return new RuleCondition(valueType, valueSource, operator, value, e);
    }

    /**
     * The value is written under a key chosen by valueType, and no value key is written when value
     * is null. Null compound children become JSONObject.NULL so positions survive a round trip
     * through fromJson.
     */
    @SuppressWarnings("unchecked")
    public JSONObject toJson() throws JSONException {
        final JSONObject result = new JSONObject();

        if (valueSource != null)
        {
            valueSource.writeTo(result);
        }

        result.put(STRINGS[40], operatorName(operator));
        if (value != null) {
            if (valueType == ValueType.COMPOUND) {
                final List<RuleCondition> valueMapList = (List<RuleCondition>) value;
                final JSONArray valueArray = new JSONArray();
                for (final RuleCondition ruleCondition : valueMapList) {
                    if (ruleCondition == null) {
                        valueArray.put(JSONObject.NULL);
                    } else {
                        valueArray.put(ruleCondition.toJson());
                    }
                }
                result.put(STRINGS[43], valueArray);
            } else if (valueType == ValueType.LIST) {
                final List<Object> valueList = (List<Object>) value;
                final JSONArray valueArray = new JSONArray();
                for (Object listValue : valueList) {
                    valueArray.put(listValue);
                }
                result.put(STRINGS[42], valueArray);
            } else if (valueType == ValueType.SET) {
                final Set<Object> valueSet = (Set<Object>) value;
                final JSONArray valueArray = new JSONArray();
                // HashSet iteration order is unspecified, so the array order can differ between
                // runs.
                for (Object listValue : valueSet) {
                    valueArray.put(listValue);
                }
                result.put(STRINGS[41], valueArray);
            } else if (valueType == ValueType.MAP && operator == Operator.CONTAINS) {
                final Map<String, Object> valueMap = (Map<String, Object>) value;
                result.put(STRINGS[39], new JSONObject(valueMap));
            } else {
                // Handles SINGLE, ATTRIBUTE and INVALID values, which are stored as the scalar
                // read in fromJson.
                result.put(STRINGS[44], value);
            }
        }

        return result;
    }

    /**
     * A null entry in ruleConditions causes a NullPointerException, because toJson is called on
     * every element.
     */
    public static JSONArray toJsonArray(List<RuleCondition> ruleConditions) throws JSONException {
        final JSONArray result = new JSONArray();
        for (RuleCondition condition : ruleConditions) {
            result.put(condition.toJson());
        }
        return result;
    }

    /**
     * Like toJson(), but also includes the value resolved for the given TargetingContext.
     */
    public JSONObject toJsonFor(TargetingContext targetingContext) throws JSONException {
        // && binds tighter than ||, so this returns null unless the type is SINGLE or LIST and a
        // value source exists.
        if (valueType != ValueType.SINGLE && valueType != ValueType.LIST || valueSource == null) {
            return null;
        }

        final JSONObject result = toJson();
        // resolveValue may call the source's onMissing. Putting a null value into a JSONObject
        // removes the key, so an unresolved value leaves no resolved entry.
        result.put(STRINGS[53], resolveValue(targetingContext));
        return result;
    }

    /**
     * Returns the conditions which evaluate to true for the given targeting context.
     *
     * @param conditions Conditions to filter
     * @param attributeReader TargetingContext used to evaluate the conditions
     * @return The set of matching conditions
     */
    public static Set<RuleCondition> filterMatching(List<RuleCondition> conditions, TargetingContext attributeReader) {
        // RuleCondition does not override equals or hashCode, so the set holds conditions by
        // identity. Null (unknown) results are excluded like FALSE.
        final Set<RuleCondition> matchingConditions = new HashSet<>();
        for (RuleCondition condition : conditions) {
            final Boolean result = condition.evaluate(attributeReader);
            if (result != null && result) {
                matchingConditions.add(condition);
            }
        }
        return matchingConditions;
    }

    /**
     * Return the set of rule conditions which did NOT match.
     *
     * @param conditions Conditions to filter
     * @param attributeReader TargetingContext used to evaluate the conditions
     * @return A set of non-matching conditions
     */
    public static Set<RuleCondition> filterNotMatching(List<RuleCondition> conditions, TargetingContext attributeReader) {
        // The copy is taken before filtering, so conditions that evaluate to null count as not
        // matching. Each condition is evaluated once, inside filterMatching.
        final Set<RuleCondition> nonmatching = new HashSet<>(conditions);
        final Set<RuleCondition> matching = filterMatching(conditions, attributeReader);
        nonmatching.removeAll(matching);
        return nonmatching;
    }

    /**
     * Serialize all rule conditions, together with their resolved values, to a JSONArray.
     * Conditions which cannot be serialized this way are skipped.
     *
     * @param ruleConditions A collection of rule conditions to serialize
     * @param attributeReader A TargetingContext which provides values for the rule conditions
     * @return A JSONArray of RuleConditions
     */
    public static JSONArray serializeAll(Collection<RuleCondition> ruleConditions, TargetingContext attributeReader) throws JSONException {
        final JSONArray result = new JSONArray();
        for (RuleCondition condition : ruleConditions) {
            // Conditions whose toJsonFor returns null, such as compound ones or ones without a
            // source, are left out of the array.
            final JSONObject ruleJson = condition.toJsonFor(attributeReader);
            if (ruleJson != null) {
                result.put(ruleJson);
            }
        }
        return result;
    }

    /**
     * Returns TRUE, FALSE, or null for unknown. Null arises from invalid types, missing sources,
     * unresolvable values, type mismatches and unsupported operator and type pairs.
     */
    public Boolean evaluate(TargetingContext targetingContext) {
        if (valueType == ValueType.INVALID) {
            ApptimizeLog.info(TAG, STRINGS[49]);
            return null;
        }

        if (valueType == ValueType.SINGLE || valueType == ValueType.LIST || valueType == ValueType.MAP || valueType == ValueType.SET) {
            if (valueSource == null) {
                ApptimizeLog.warningForced(TAG, STRINGS[48]);
                return null;
            }
            // Only the SINGLE and LIST paths use asVersion; set and map comparisons ignore it.
            final boolean asVersion = valueSource.isVersion(targetingContext);
            final Object valueResolved = resolveValue(targetingContext);
            // A value that cannot be resolved makes every operator unknown. For example, NOT_IN
            // with a missing attribute gives null, not TRUE.
            if (valueResolved == null) {
                return null;
            } else if (valueType == ValueType.SINGLE) {
                return evaluateSingle(valueResolved, asVersion);
            } else if (valueType == ValueType.LIST) {
                return evaluateListValue(valueResolved, asVersion);
            } else if (valueType == ValueType.SET) {
                return evaluateSetValue(valueResolved);
            } else {
                return evaluateMapValue(valueResolved);
            }
        } else if (valueType == ValueType.COMPOUND) {
            return evaluateCompound(targetingContext);
        } else if (valueType == ValueType.ATTRIBUTE) {
            // ATTRIBUTE conditions ignore valueSource; they use the stored value as an attribute
            // name on the context's reader.
            return evaluateAttribute(targetingContext.getAttributeReader());
        } else {
            ApptimizeLog.error(TAG, STRINGS[50] + valueType);
            return null;
        }
    }

    /**
     * The resolved context value is passed as the left side of the comparison, and the condition's
     * configured value as the right side.
     */
    private Boolean evaluateSingle(Object rhsValue, boolean asVersion) {
        if (valueType != ValueType.SINGLE) {
            throw new IllegalStateException();
        }

        if (rhsValue == null) {
            ApptimizeLog.info(TAG, STRINGS[54]);
            return null;
        }

        return compareValues(rhsValue, operator, value, asVersion);
    }

    /**
     * Numeric strings are coerced to Double when paired with a Number. For example, lhs 3 and rhs
     * "3.0" become 3.0 against 3.0, and EQUALS gives TRUE. With lhs 3 and rhs "abc", parsing
     * fails, the string remains, and the Number branch logs a mismatch and returns null.
     */
    private static Boolean compareValues(Object lhs, Operator operator, Object rhs, boolean asVersion) {
        if (lhs == null) {
            return null;
        }

        try {
            if (lhs instanceof Number && rhs instanceof String) {
                rhs = Double.valueOf((String) rhs);
            }
        } catch (NumberFormatException exception) {
            // leave the value as a string
        }

        try {
            if (lhs instanceof String && rhs instanceof Number) {
                lhs = Double.valueOf((String) lhs);
            }
        } catch (NumberFormatException exception) {
            // leave the value as a string
        }


        // Strings can only be compared with strings; a null or non-string right side gives null.
        if (lhs instanceof String) {
            if (rhs == null) {
                ApptimizeLog.warning(TAG, STRINGS[82]);
                return null;
            } else if (!(rhs instanceof String)) {
                ApptimizeLog.warning(TAG, STRINGS[85] + rhs + STRINGS[84] + rhs.getClass() + STRINGS[80]);
                return null;
            } else {
                return compareStrings((String) lhs, operator, (String) rhs, asVersion);
            }
        } else if (lhs instanceof Number) {
            if (rhs == null) {
                ApptimizeLog.warning(TAG, STRINGS[83]);
                return null;
            } else if (!(rhs instanceof Number)) {
                ApptimizeLog.warning(TAG, STRINGS[88] + rhs + STRINGS[79] + rhs.getClass() + STRINGS[81]);
                return null;
            } else {
                return compareNumbers(((Number) lhs).doubleValue(), operator, ((Number) rhs).doubleValue());
            }
        } else if (lhs instanceof Boolean && rhs == null && operator == Operator.IS_TRUE) {
            return (Boolean) lhs;
        } else if (lhs instanceof Boolean && rhs instanceof String) {
            if (rhs.equals(STRINGS[87])) {
                rhs = true;
            } else if (rhs.equals(STRINGS[86])) {
                rhs = false;
            } else {
                ApptimizeLog.warning(TAG, STRINGS[89] + rhs);
                return null;
            }

            return compareBooleans((Boolean)lhs, operator, (Boolean)rhs);
        } else {
            // Other pairings, such as a Boolean against a Number or a collection value, give null.
            return null;
        }
    }

    private static Boolean compareBooleans(boolean lhs, Operator operator, boolean rhs) {
        ApptimizeLog.verboseForced(TAG, STRINGS[55] + operatorName(operator) + STRINGS[58] + lhs + STRINGS[57] + rhs);

        // Only EQUALS is supported for booleans; NOT_EQUALS and ordering operators return null.
        if (operator != Operator.EQUALS) {
            ApptimizeLog.warning(TAG, STRINGS[56] + operator);
            return null;
        }

        return lhs == rhs;
    }

    /**
     * Uses a tolerance of 1e-8. For lhs 1.000000005 and rhs 1.0, v is 5e-9, so EQUALS and
     * GREATER_THAN_OR_EQUAL are TRUE while GREATER_THAN and NOT_EQUALS are FALSE. Operators other
     * than the six handled give null.
     */
    private static Boolean compareNumbers(double lhs, Operator operator, double rhs) {
        ApptimizeLog.verboseForced(TAG, STRINGS[46] + operatorName(operator) + STRINGS[45] + lhs + STRINGS[47] + rhs);
        final double v = lhs - rhs;
        final double epsilon = 0.00000001;

        if (operator == Operator.EQUALS) {
            return Math.abs(v) < epsilon;
        } else if (operator == Operator.NOT_EQUALS) {
            return Math.abs(v) > epsilon;
        } else if (operator == Operator.GREATER_THAN) {
            return v > epsilon;
        } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
            return v > -epsilon;
        } else if (operator == Operator.LESS_THAN) {
            return v < -epsilon;
        } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
            return v < epsilon;
        }

        return null;
    }

    private static Boolean compareStrings(String lhs, Operator operator, String rhs, boolean asVersion) {
        ApptimizeLog.verboseForced(TAG, STRINGS[6] + operatorName(operator) + STRINGS[3] + lhs + STRINGS[5] + rhs);

        // Regex operators are checked first and ignore asVersion; NOT_MATCHES_REGEX keeps null as
        // null instead of negating it.
        if (operator == Operator.MATCHES_REGEX) {
            return matchesRegex(lhs, rhs);
        } else if (operator == Operator.NOT_MATCHES_REGEX) {
            final Boolean result = matchesRegex(lhs, rhs);
            if (result == null) {
                return null;
            } else {
                return !result;
            }
        }

        try {
            // Without version mode, ordering operators such as GREATER_THAN have no meaning for
            // strings and return null.
            if (!asVersion) {
                // plain strings are compared case-insensitively
                if (operator == Operator.EQUALS) {
                    return lhs.toLowerCase().equals(rhs.toLowerCase());
                } else if (operator == Operator.NOT_EQUALS) {
                    return !lhs.toLowerCase().equals(rhs.toLowerCase());
                } else {
                    return null;
                }
            } else if (operator == Operator.EQUALS) {
                return compareVersions(lhs, rhs) == 0;
            } else if (operator == Operator.NOT_EQUALS) {
                return compareVersions(lhs, rhs) != 0;
            } else if (operator == Operator.GREATER_THAN) {
                return compareVersions(lhs, rhs) > 0;
            } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
                return compareVersions(lhs, rhs) >= 0;
            } else if (operator == Operator.LESS_THAN) {
                return compareVersions(lhs, rhs) < 0;
            } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
                return compareVersions(lhs, rhs) <= 0;
            } else {
                return null;
            }
        } catch (NumberFormatException exception) {
            ApptimizeLog.errorWithThrowable(TAG, STRINGS[4], exception);
            return null;
        }
    }

    /**
     * The pattern is the configured value, compiled on every call and matched case-insensitively
     * with matches(), so the whole lhs must match. Lhs "Abc" fails pattern "a" but passes "a.*".
     * An invalid pattern gives null.
     */
    private static Boolean matchesRegex(String lhs, String rhs) {
        try {
            final Pattern pattern = Pattern.compile(rhs, Pattern.CASE_INSENSITIVE);
            final Matcher matcher = pattern.matcher(lhs);
            return matcher.matches();
        } catch (PatternSyntaxException exception) {
            ApptimizeLog.errorForced(TAG, STRINGS[7] + rhs);
            return null;
        }
    }

    /**
     * Compound conditions recurse into each non-null child, and every other condition contributes
     * its built URL. Exceptions from any lookup stop the walk and propagate.
     */
    private void collectKeys(Set<String> keys, TargetingContext targetingContext)
            throws InvalidConfigException, MalformedURLException, UnsupportedEncodingException {
        if (value != null && valueType == ValueType.COMPOUND) {
            //noinspection unchecked
            for (final RuleCondition childCondition : (List<RuleCondition>) value) {
                if (childCondition != null) {
                    childCondition.collectKeys(keys, targetingContext);
                }
            }
        } else {
            final String key = lookupAttribute(targetingContext);
            // Skips null results, which come from non-attribute sources or URLs with missing
            // variables, and empty strings.
            if (key != null && 0 != "".compareTo(key)) {
                keys.add(key);
            }
        }
    }

    /**
     * Only attribute sources produce a key; all other sources return null. A null attribute name
     * or a name with no URL template in the device info throws InvalidConfigException.
     */
    private String lookupAttribute(TargetingContext targetingContext)
            throws InvalidConfigException, MalformedURLException, UnsupportedEncodingException {
        if (valueSource instanceof AttributeValueSource) {
            final String attributeName = ((AttributeValueSource)valueSource).getAttributeName();

            String urlString = null;
            if (attributeName != null) {
                urlString = targetingContext.getDeviceInfo().getUrls().get(attributeName);
            }

            if (urlString == null) {
                throw new InvalidConfigException(STRINGS[2]);
            }

            return buildUrl(urlString, targetingContext.getAttributes(), targetingContext.getPriority());
        }
        return null;
    }

    /**
     * Returns null when any placeholder variable is missing. Otherwise it appends the priority as
     * a query parameter named by STRINGS[8]; new URL throws MalformedURLException when the filled
     * template does not parse.
     */
    public static String buildUrl(String urlString, Map<String, Object> variables, int priority)
            throws MalformedURLException, UnsupportedEncodingException {
        final String urlStringResolved = substitutePlaceholders(urlString, variables);
        if (urlStringResolved == null) {
            return null;
        }
        final URL url = appendQuery(new URL(urlStringResolved), STRINGS[8], Integer.toString(priority));
        return url.toString();
    }

    static String substitutePlaceholders(String urlString, Map<String, Object> variables) throws UnsupportedEncodingException {
        // Group 1 of this pattern is the variable name looked up in variables.
        final Pattern regex = Pattern.compile(STRINGS[78]);
        Matcher matcher = regex.matcher(urlString);
        while (matcher.find()) {
            final String variableName = matcher.group(1);
            final Object variableValue = variables.get(variableName);
            if (variableValue == null) {
                // A variable used in the URL is missing, so no URL can be built.
                return null;
            }
            // Values are converted with toString and URL-encoded with the charset named by
            // STRINGS[77]. URL encoding turns $ and backslash into percent escapes, so
            // replaceFirst does not read them as group references.
            final String replacementValue = URLEncoder.encode(variableValue.toString(), STRINGS[77]);
            urlString = matcher.replaceFirst(replacementValue);
            // replaceFirst leaves the matcher on the match it replaced, so start(0) plus the
            // replacement length is the position just after the inserted text.
            final int index = matcher.start(0) + replacementValue.length();
            // A fresh matcher is needed because the string changed; its region starts after the
            // inserted text so later finds skip it.
            matcher = regex.matcher(urlString);
            matcher.region(index, urlString.length());
        }
        return urlString;
    }

    /**
     * The result is url.toString() followed by a suffix holding the URL-encoded query name and
     * value, each encoded with a charset name from STRINGS; it is reparsed with new URL.
     */
    static URL appendQuery(URL url, String query, String value) throws UnsupportedEncodingException, MalformedURLException {
        String file = url.getQuery();
        if (file == null || file.length() == 0) {
            file = "";
        } else {
            file = "";
        }

        file = file + URLEncoder.encode(query, STRINGS[1]) + "";
        file = file + URLEncoder.encode(value, STRINGS[0]);
        return new URL(url.toString() + file);
    }


    /**
     * Returns a new set per call, so keys repeated across compound children appear once.
     */
    public Set<String> getKeys(TargetingContext targetingContext)
            throws InvalidConfigException, MalformedURLException, UnsupportedEncodingException {
        final Set<String> result = new HashSet<>();
        collectKeys(result, targetingContext);
        return result;
    }

    /**
     * Compares two version strings number by number, from left to right. A missing number counts
     * as zero.
     *
     * @param ver1 Version string
     * @param ver2 Version string
     * @return <0 if ver1 precedes ver2, 0 if ver1 == ver2, >0 if ver1 > ver2
     */
    static int compareVersions(String ver1, String ver2) {
        // Each flag records whether the latest find succeeded. The loop runs until both versions
        // are exhausted, and a missing component counts as 0.
        boolean ver1MoreNumbers = true;
        boolean ver2MoreNumbers = true;
        final Matcher matcher1 = VERSION_NUMBER_PATTERN.matcher(ver1);
        final Matcher matcher2 = VERSION_NUMBER_PATTERN.matcher(ver2);
        while (ver1MoreNumbers || ver2MoreNumbers) {
            int number1 = 0;
            ver1MoreNumbers = matcher1.find();
            if (ver1MoreNumbers) {
                // A component that is not an int, or exceeds int range, throws
                // NumberFormatException, which compareStrings catches.
                number1 = Integer.parseInt(matcher1.group());
            }
            int number2 = 0;
            ver2MoreNumbers = matcher2.find();
            if (ver2MoreNumbers) {
                number2 = Integer.parseInt(matcher2.group());
            }
            // The first differing pair decides. If the pattern yields 1, 10 and 1, 9, the second
            // pair gives 10 > 9 and the result is 1. For 1, 2 against 1, 2, 0, the missing third
            // component counts as 0 and the result is 0.
            if (number1 < number2) {
                return -1;
            }
            if (number1 > number2) {
                return 1;
            }
        }
        // The versions must be equal - no more numbers in ver1 or ver2
        return 0;
    }

    /**
     * For IN, the result is TRUE on the first match and FALSE when every element is comparable and
     * none match. It is null when no match is found but some element was null or could not be
     * compared. NOT_IN negates TRUE and FALSE and keeps null.
     */
    private Boolean evaluateListValue(Object lhs, boolean asVersion) {
        if (valueType != ValueType.LIST) {
            throw new IllegalStateException();
        }

        if (value == null) {
            return null;
        }

        //noinspection unchecked
        final List<Object> rhsListValue = (List<Object>) value;

        if (lhs == null) {
            ApptimizeLog.info(TAG, STRINGS[71]);
            return null;
        }

        ApptimizeLog.verboseForced(TAG, STRINGS[73] + operatorName(operator) + STRINGS[72] + lhs + STRINGS[70] + rhsListValue);

        Boolean result = Boolean.FALSE;
        for (Object rhsElementValue : rhsListValue) {
            if (rhsElementValue == null) {
                // The loop continues, so a later match still turns the result into TRUE.
                result = null; // cannot check if lhs is "in" list with nulls in it
                ApptimizeLog.verboseForced(TAG, STRINGS[69] + lhs + STRINGS[74]);
            } else if (lhs.equals(rhsElementValue)) {
                // Catch obvious success before fuzzy comparison of string to number
                result = Boolean.TRUE;
                ApptimizeLog.verboseForced(TAG, STRINGS[76] + lhs + STRINGS[75] + rhsElementValue);
                break;
            } else {
                // compareValues autoconverts string-number pairs
                final Boolean valueComparison = compareValues(lhs, Operator.EQUALS, rhsElementValue, asVersion);
                if (valueComparison == null) {
                    result = null;
                } else if (valueComparison) {
                    result = Boolean.TRUE;
                    break;
                }
            }
        }

        if (result == null) {
            return null;
        } else if (operator == Operator.NOT_IN) {
            return !result;
        } else if (operator == Operator.IN) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * The resolved value is cast to a Set, so a context value of any other type throws
     * ClassCastException. The operator is not checked, because only INTERSECTS produces SET
     * conditions.
     */
    private Boolean evaluateSetValue(Object lhs) {
        if (valueType != ValueType.SET) {
            throw new IllegalStateException();
        }

        if (value == null) {
            return null;
        }

        @SuppressWarnings("unchecked") final Set<Object> rhsSetValue = (Set<Object>) value;

        if (lhs == null) {
            ApptimizeLog.info(TAG, STRINGS[36]);
            return null;
        }

        ApptimizeLog.verboseForced(TAG, STRINGS[33] + operatorName(operator) + STRINGS[35] + lhs + STRINGS[34] + rhsSetValue);

        @SuppressWarnings("unchecked") final Set<Object> result = (Set<Object>) lhs;
        final Set<Object> intersection = new HashSet<>(rhsSetValue);
        // Elements are compared with equals. Configured numbers were stored as strings, so a
        // context set holding Integer 3 does not intersect a configured "3".
        intersection.retainAll(result);
        final boolean nonempty = !intersection.isEmpty();

        return new Boolean(nonempty);
    }

    /**
     * The resolved value must be a List whose elements are maps; other shapes throw
     * ClassCastException. It returns TRUE for the first element whose comparison result is zero or
     * above, and FALSE for an empty list or no match.
     */
    private Boolean evaluateMapValue(Object lhs) {
        if (valueType != ValueType.MAP) {
            throw new IllegalStateException();
        }

        if (operator != Operator.CONTAINS) {
            ApptimizeLog.warningForced(TAG, STRINGS[61] + operator);
            return null;
        }

        if (value == null) {
            return null;
        }

        //noinspection unchecked
        final Map<String, Object> rhsMapValue = (Map<String, Object>) (value);
        //noinspection unchecked
        final List<Object> lhsMapValue = (List<Object>) lhs;

        if (lhs == null) {
            ApptimizeLog.info(TAG, STRINGS[63]);
            return null;
        }

        ApptimizeLog.verboseForced(TAG, STRINGS[59] + operatorName(operator) + STRINGS[60] + lhs + STRINGS[62] + rhsMapValue);

        ExperimentItem rhsitem = new ExperimentItem(rhsMapValue);

        for (Object lhsElementValue : lhsMapValue) {
            ExperimentItem litem = new ExperimentItem((Map<String, Object>) lhsElementValue);
            int match = rhsitem.compare(litem, new ComparisonOptions());
            if (match >= 0) {
                return true;
            }
        }

        //no match
        return false;
    }

    /**
     * Every child is evaluated against the same targeting context. An empty child list gives null
     * for every operator.
     */
    private Boolean evaluateCompound(TargetingContext targetingContext) {
        if (valueType != ValueType.COMPOUND) {
            throw new IllegalStateException();
        }

        if (value == null) {
            return null;
        }

        //noinspection unchecked
        final List<RuleCondition> rhsList = (List<RuleCondition>)(value);

        if (rhsList.size() < 1) {
            ApptimizeLog.debugForced(TAG, STRINGS[32]);
            return null;
        }

        // A FALSE child ends the evaluation even after earlier unknowns, so [null, FALSE] gives
        // FALSE, while [TRUE, null] gives null.
        if (operator == Operator.AND) {
            Boolean result = Boolean.TRUE;
            for (RuleCondition rhs : rhsList) {
                if (rhs == null) {
                    result = null;
                    continue;
                    // null in an AND chain still forces the result to be null
                }
                final Boolean subexpressionResult = rhs.evaluate(targetingContext);
                if (subexpressionResult == null) {
                    result = null;
                    // null in an AND chain still forces the result to be null
                } else if (!subexpressionResult) {
                    return Boolean.FALSE;
                }
            }
            return result;
        } else if (operator == Operator.OR) {
            Boolean result = Boolean.FALSE;
            for (RuleCondition rhs : rhsList) {
                if (rhs == null) {
                    result = null;
                    continue;
                    // null in an OR chain still forces the result to be null
                }
                final Boolean subexpressionResult = rhs.evaluate(targetingContext);
                if (subexpressionResult == null) {
                    result = null;
                    // null in an OR chain still forces the result to be null
                } else if (subexpressionResult) {
                    return Boolean.TRUE;
                }
            }
            return result;
        } else if (operator == Operator.NOT) {
            if (rhsList.size() != 1) {
                ApptimizeLog.error(TAG, STRINGS[31]);
                return null;
            } else {
                final RuleCondition rhs = rhsList.get(0);
                if (rhs == null) {
                    return null;
                }
                final Boolean subexpressionResult = rhs.evaluate(targetingContext);
                if (subexpressionResult == null) {
                    return null;
                } else {
                    return !subexpressionResult;
                }
            }
        } else if (operator == Operator.IS_UNKNOWN || operator == Operator.IS_KNOWN) {
            if (rhsList.size() != 1) {
                ApptimizeLog.error(TAG, STRINGS[30] + operatorName(operator) + STRINGS[29]);
                return null;
            } else {
                final RuleCondition rhs = rhsList.get(0);
                if (rhs == null) {
                    return (operator == Operator.IS_UNKNOWN);
                }
                final Boolean subexpressionResult = rhs.evaluate(targetingContext);
                if (subexpressionResult == null) {
                    return (operator == Operator.IS_UNKNOWN);
                } else {
                    return (operator != Operator.IS_UNKNOWN);
                }
            }
        } else {
            return null; // unknown operator
        }
    }

    /**
     * The stored value is the attribute name. IS_NULL is TRUE when the attribute is missing, holds
     * null, or throws while being read, while NOT_EXISTS is TRUE only when it is missing.
     * IS_OPERATOR tests whether the value string itself parses as an operator.
     */
    private Boolean evaluateAttribute(AttributeReader attributeReader) {
        if (value != null && value instanceof String) {
            if (operator == Operator.IS_NULL) {
                return fetchValue((String) value, attributeReader) == null;
            } else if (operator == Operator.IS_NOT_NULL) {
                return fetchValue((String) value, attributeReader) != null;
            } else if (operator == Operator.EXISTS) {
                return hasValue((String) value, attributeReader);
            } else if (operator == Operator.NOT_EXISTS) {
                return !hasValue((String) value, attributeReader);
            } else if (operator == Operator.IS_OPERATOR) {
                return operatorFromString((String) value) != Operator.INVALID;
            } else if (operator == Operator.IS_NOT_OPERATOR) {
                return operatorFromString((String) value) == Operator.INVALID;
            } else {
                ApptimizeLog.warning(TAG, STRINGS[26] + operatorName(operator));
                return null;
            }
        } else {
            // A value that is not a string, such as a null or a number, is treated as absent. The
            // negative checks give TRUE and the positive checks give FALSE.
            if (operator == Operator.IS_NULL || operator == Operator.NOT_EXISTS || operator == Operator.IS_NOT_OPERATOR) {
                return Boolean.TRUE;
            } else if (operator == Operator.IS_NOT_NULL || operator == Operator.EXISTS || operator == Operator.IS_OPERATOR) {
                return Boolean.FALSE;
            } else {
                ApptimizeLog.warning(TAG, STRINGS[27] + operatorName(operator));
                return null;
            }
        }
    }

    /**
     * Only the four value-comparing types may call this; the others throw IllegalStateException. A
     * null result triggers the source's onMissing before returning.
     */
    private Object resolveValue(TargetingContext targetingContext) {
        if (valueType == ValueType.SINGLE || valueType == ValueType.LIST || valueType == ValueType.MAP || valueType == ValueType.SET) {
            final Object result = valueSource.resolve(targetingContext);
            if (result == null) {
                valueSource.onMissing();
            }

            return result;
        } else {
            throw new IllegalStateException(STRINGS[28]);
        }
    }

    /**
     * Checks presence first, so a missing attribute returns null without calling getAttribute. A
     * RuntimeException from the reader is logged and turned into null.
     */
    private static Object fetchValue(String key, AttributeReader attributeReader) {
        if (!hasValue(key, attributeReader)) {
            return null;
        }

        try {
            final Object value = attributeReader.getAttribute(key);

            if (value == null) {
                ApptimizeLog.debugForced(TAG, STRINGS[66] + key);
            }

            return value;
        } catch (RuntimeException exception) {
            ApptimizeLog.errorWithThrowable(TAG, STRINGS[64] + key, exception);
            ApptimizeLog.debugForced(TAG, STRINGS[65] + key);
            return null;
        }
    }

    private static boolean hasValue(String key, AttributeReader attributeReader) {
        final boolean result = attributeReader.hasAttribute(key);
        if (!result) {
            ApptimizeLog.debugForced(TAG, STRINGS[52] + key + STRINGS[51]);
        }
        return result;
    }

    /**
     * Returns Operator.INVALID for unrecognised text instead of throwing, after logging a forced
     * warning.
     */
    static Operator operatorFromString(String str) {
        final Operator op = Operator.fromString(str);
        if (op == Operator.INVALID) {
            ApptimizeLog.warningForced(TAG, STRINGS[68] + str + STRINGS[67]);
        }
        return op;
    }

    /**
     * INVALID is logged but still named through toString, so serialization continues.
     */
    static String operatorName(Operator operator) {
        if (operator == Operator.INVALID) {
            ApptimizeLog.warning(TAG, STRINGS[38] + operator + STRINGS[37]);
        }
        return operator.toString();
    }

    /**
     * Operators absent from operatorTypes, including INVALID, map to ValueType.INVALID, for which
     * evaluate returns null.
     */
    static ValueType valueTypeFor(Operator operator) {
        if (operatorTypes.containsKey(operator)) {
            return operatorTypes.get(operator);
        } else {
            ApptimizeLog.warning(TAG, STRINGS[10] + operator + STRINGS[9]);
            return ValueType.INVALID;
        }
    }
}
