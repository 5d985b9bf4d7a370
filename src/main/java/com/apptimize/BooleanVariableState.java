/*
 * Variable state holding a Boolean value that may be null. A static initializer rebuilds the seven
 * string constants in h when the class loads. fromJson reads a state using those keys, writeFields
 * writes the value on top of the base fields, and getTypeName reports h[0].
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class BooleanVariableState extends VariableState {
    /**
     * Filled once by the static initializer, in slot order 0 to 6.
     */
    private static final String[] h;
    private final Boolean value;

    // XOR-decodes the seven string constants one after another.
    static {
        String[] strings = new String[7];
        int slot = 0;
        String encoded = "";
        int state = -1;
        // Each pass through this loop turns one encoded string into the string for the current
        // slot.
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index = 0;
            // The steps alternate: first check whether index has reached the length, then XOR the
            // character at index. A one-character string goes straight to its single XOR.
            boolean decodeNext = length == 1;
            while (true) {
                if (decodeNext) {
                    int key;
                    // The key cycles with the position: positions 0, 5 and 10 use the first key,
                    // positions 1, 6 and 11 use the second, and so on.
                    switch (index % 5) {
                        case 0:
                            key = 108;
                            break;
                        case 1:
                            key = 46;
                            break;
                        case 2:
                            key = 28;
                            break;
                        case 3:
                            key = 82;
                            break;
                        default:
                            key = 76;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ key);
                    index++;
                    decodeNext = false;
                    continue;
                }
                if (length <= index) {
                    break;
                }
                decodeNext = true;
            }
            String value = new String(chars).intern();
            // State -1 fills slot 0 and moves to state 0. Each later state fills the next slot,
            // and state 5 fills slot 6, publishes the array and stops.
            switch (state) {
                case 0:
                    strings[slot] = value;
                    slot = 2;
                    encoded = "";
                    state = 1;
                    continue outer;
                case 1:
                    strings[slot] = value;
                    slot = 3;
                    encoded = "";
                    state = 2;
                    continue outer;
                case 2:
                    strings[slot] = value;
                    slot = 4;
                    encoded = "";
                    state = 3;
                    continue outer;
                case 3:
                    strings[slot] = value;
                    slot = 5;
                    encoded = "";
                    state = 4;
                    continue outer;
                case 4:
                    strings[slot] = value;
                    slot = 6;
                    encoded = "";
                    state = 5;
                    continue outer;
                case 5:
                    strings[slot] = value;
                    h = strings;
                    break outer;
                default:
                    strings[slot] = value;
                    slot = 1;
                    encoded = "";
                    state = 0;
                    continue outer;
            }
        }
    }

    public BooleanVariableState(String name, Boolean value, boolean flag, ApptimizeInstance context, ExperimentManager resolver) {
        super(name, flag, context, resolver);
        this.value = value;
    }

    static BooleanVariableState fromJson(JSONObject json, ApptimizeInstance context, ExperimentManager resolver) throws JSONException {
        // h[5] decides whether the value is null, and isNull is also true when that key is absent.
        // Otherwise the boolean under h[3] is read, and getBoolean throws JSONException if the
        // value cannot be read as a boolean.
        Boolean value = json.isNull(h[5]) ? null : Boolean.valueOf(json.getBoolean(h[3]));
        String name = json.getString(h[4]);
        // optBoolean gives false when the flag is missing.
        return new BooleanVariableState(name, value, json.optBoolean(h[6]), context, resolver);
    }

    @Override
    public Boolean getTypedValue() {
        return this.value;
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        super.writeFields(json);
        // A non-null value is written under h[2]; a null value writes JSON null under h[1]
        // instead, so one of the two keys is always present.
        if (this.value != null) {
            json.put(h[2], this.value);
            return;
        }
        json.put(h[1], JSONObject.NULL);
    }

    @Override
    public String getTypeName() {
        return h[0];
    }
}
