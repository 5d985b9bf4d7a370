/*
 * Wraps one string value as a JSON action. toJson writes a type marker under one key and the value
 * under a second key. isNamedValue recognises any object that carries the same marker and has the
 * value key, and parse rebuilds an instance from such an object. All three methods share the keys
 * held in STRINGS, so a change to one index must be matched in the others.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON action that carries a single string value.
 */
public class NamedValueJson extends BaseAction {
    private String value;

    /**
     * Indexes 0 and 2 are JSON keys and index 1 is the marker value; toJson, isNamedValue and
     * parse all depend on this layout.
     */
    private static final String[] STRINGS;

    // The strings are stored XOR-encoded and decoded once when the class is loaded.
    static {
        String[] encoded = { "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                // The XOR key cycles every five characters and is picked by the character's index
                // modulo 5.
                switch (k % 5) {
                    case 0:
                        key = 101;
                        break;
                    case 1:
                        key = 65;
                        break;
                    case 2:
                        key = 121;
                        break;
                    case 3:
                        key = 63;
                        break;
                    default:
                        key = 74;
                        break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    /**
     * Private, so in this class instances are created only through parse.
     */
    private NamedValueJson(String value) {
        this.value = value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject meta = new JSONObject();

        meta.put(STRINGS[2], STRINGS[1]);
        meta.put(STRINGS[0], value);

        return meta;
    }

    /**
     * optString with a null fallback makes a missing marker compare unequal instead of throwing.
     */
    static boolean isNamedValue(JSONObject json) {
        return STRINGS[1].equals(json.optString(STRINGS[2], null)) && json.has(STRINGS[0]);
    }

    static NamedValueJson parse(JSONObject json) throws JSONException {
        // getString throws JSONException when the value key is absent, a case that a prior
        // isNamedValue check rules out.
        return new NamedValueJson(json.getString(STRINGS[0]));
    }

    public String getValue() {
        return value;
    }
}
