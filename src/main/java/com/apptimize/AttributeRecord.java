/*
 * Holds one attribute as a key, a name and a value, plus an optional extras object, on top of the
 * versioned fields that VersionedRecord handles. The constructor reads these fields from a JSON
 * object and writeFieldsTo writes them back after the superclass fields. appendTo adds the
 * record's toJson form to an array inside a parent object. All JSON keys and toString fragments
 * come from the decodedStrings table, which the static initializer fills once before any instance
 * is built.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributeRecord
        extends VersionedRecord {
    public String key;
    public String name;
    public Object value;
    /**
     * Optional. It is read with optJSONObject, so a missing entry leaves it null, and it is
     * written back only when it is non-null.
     */
    private JSONObject extras;

    /**
     * Lookup table of JSON keys and toString fragments, used by position and filled once in the
     * static block.
     */
    private static final String[] decodedStrings;

    public AttributeRecord(JSONObject object) throws JSONException {
        super(object);
        // A null object skips all parsing and leaves every field null.
        if (object != null) {
            // getString and get throw JSONException when their key is missing, so key, name and
            // value are required while extras may be absent.
            this.key = object.getString(decodedStrings[13]);
            this.name = object.getString(decodedStrings[15]);
            this.value = object.get(decodedStrings[16]);
            this.extras = object.optJSONObject(decodedStrings[14]);
            if (!VersionedRecord.verbose) return;
        }
        this.key = null;
        this.name = null;
        this.value = null;
        this.extras = null;
    }

    @Override
    public void writeFieldsTo(JSONObject object) throws JSONException {
        boolean wasVerbose = VersionedRecord.verbose;
        // The superclass fields are written first into the same object; put replaces any earlier
        // value stored under the same key.
        super.writeFieldsTo(object);
        object.put(decodedStrings[12], this.key);
        object.put(decodedStrings[9], this.name);
        object.put(decodedStrings[10], this.value);
        if (this.extras != null) {
            object.put(decodedStrings[11], this.extras);
        }
        if (BaseTask.counter != 0) {
            wasVerbose = !wasVerbose;
            VersionedRecord.verbose = wasVerbose;
        }
    }

    @Override
    public void appendTo(JSONObject object) throws JSONException {
        JSONArray jsonArray;
        // An array the parent already has is reused and the record is appended to it; otherwise a
        // new array is stored in the parent and the record becomes its first element.
        if (object.has(decodedStrings[1])) {
            jsonArray = object.getJSONArray(decodedStrings[0]);
            if (!VersionedRecord.verbose) {
                jsonArray.put(this.toJson());
                return;
            }
        }
        jsonArray = new JSONArray();
        object.put(decodedStrings[2], jsonArray);
        jsonArray.put(this.toJson());
    }

    @Override
    public boolean equals(Object object) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(object instanceof AttributeRecord)) {
            return false;
        }
        AttributeRecord attributeRecord = (AttributeRecord) object;
        // Only key, name and value are compared; extras and the superclass fields play no part in
        // equality.
        return StringUtil.equal(attributeRecord.key, this.key) && StringUtil.equal(attributeRecord.name, this.name) && StringUtil.equal(attributeRecord.value, this.value);
    }

    public String getKey() {
        return this.key;
    }

    public String getName() {
        return this.name;
    }

    public Object getValue() {
        return this.value;
    }

    public JSONObject getExtras() {
        return this.extras;
    }

    @Override
    public String toString() {
        boolean wasVerbose = VersionedRecord.verbose;
        StringBuilder stringBuilder = new StringBuilder().append(super.toString()).append(decodedStrings[5]);
        // A null key, name or value is replaced by an entry from decodedStrings instead of being
        // appended as null.
        String string = this.key == null ? decodedStrings[3] : this.key;
        stringBuilder = stringBuilder.append(string).append(decodedStrings[7]);
        string = this.name == null ? decodedStrings[4] : this.name;
        stringBuilder = stringBuilder.append(string).append(decodedStrings[6]);
        string = this.value == null ? decodedStrings[8] : this.value.toString();
        String result = stringBuilder.append(string).toString();
        if (wasVerbose) {
            int count = BaseTask.counter;
            BaseTask.counter = count + 1;
        }
        return result;
    }

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] strings = new String[17];
        // Each entry is decoded once here, and the result is interned, so equal text shares one
        // instance.
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
        decodedStrings = strings;
    }

    // Decodes an XOR-obfuscated string constant
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its position modulo 5, so position 7 uses
        // the key for remainder 2, which is 43. XORing with the same key again restores the input.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        // Empty and one-character inputs start decoding on the first pass and longer ones on the
        // second; the result is the same because index only advances when a character is decoded.
        boolean decodeNow = length <= 1;
        while (true) {
            if (decodeNow && index < length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 56;
                        break;
                    case 1:
                        key = 70;
                        break;
                    case 2:
                        key = 43;
                        break;
                    case 3:
                        key = 67;
                        break;
                    default:
                        key = 9;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            if (length <= index) {
                break;
            }
            decodeNow = true;
        }
        return new String(chars).intern();
    }
}
