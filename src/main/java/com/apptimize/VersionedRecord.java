/*
 * Base for JSON-backed records. Each instance takes a unique serial from a shared counter and may
 * read a local id from the source JSON. The record announces itself through EventBus when it is
 * constructed and again whenever setLocalId runs. toJson builds a fresh object through
 * writeFieldsTo, which writes the id only when it is set.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VersionedRecord {
    public static boolean verbose = false;

    private Long localId = null;
    private long serial = 0;
    /**
     * A boxed counter guarded by the class lock; nextSerial++ unboxes, increments and reboxes, so
     * the lock is what keeps serials unique.
     */
    private static Long nextSerial = 1L;

    protected VersionedRecord(JSONObject object) {
        synchronized (VersionedRecord.class) {
            // The first record ever created gets serial 1.
            serial = nextSerial++;
        }

        if (object != null) {
            try {
                // getLong throws JSONException when the key is missing or not numeric, and localId
                // then stays null.
                localId = object.getLong(decode(s(), 0));
            } catch (JSONException ignored) {
            }
        }

        // This post runs before any subclass constructor body, so subscribers receive an object
        // whose subclass fields are not yet set.
        EventBus.post(decode(s(), 1), this);
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
        // The post happens after assignment, so subscribers see the new id, including null.
        EventBus.post(decode(s(), 3), this);
    }

    public Long getLocalId() {
        return localId;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        writeFieldsTo(result);

        return result;
    }

    public void writeFieldsTo(JSONObject container) throws JSONException {
        if (localId != null) {
            // A null id writes no key at all, so it is not written out as a null value.
            container.put(decode(s(), 2), localId.longValue());
        }
    }

    /**
     * Left to subclasses; nothing in this class calls it.
     */
    public abstract void appendTo(JSONObject json) throws JSONException;

    @Override
    public String toString() {
        // A null localId prints a string-table entry in place of the number.
        return decode(s(), 4) + serial + decode(s(), 5) + (localId == null ? decode(s(), 6) : localId);
    }

    /**
     * XOR-decodes one entry of the obfuscated string table.
     */
    private static String decode(String[] arr, int idx) {
        char[] cs = arr[idx].toCharArray();
        for (int i = 0, len = cs.length; i < len; i++) {
            cs[i] ^= i % 5 == 0 ? '8' :
                    i % 5 == 1 ? 'a':
                            i % 5 == 2 ? 0xf : i % 5 == 3 ? 0x27 : 'u';
        }
        return new String(cs).intern();
    }

    private static String[] s() {
        final String[] obfStr = new String[7];

        obfStr[0] = "\u6e58\u8708\u3bd3\u4cfb\u644d\u1116\u581d\u9e3a\u05a1\u1442\uf280\u62ca\ua114\u29ac";
        obfStr[1] = "\u28cf\u14ff\u3cd6\u0997\u7b65\u3eba\u2122\u0abb\u7bcb\u63c6\uc400\u2025\u1c00\u5ba6\u9902";
        obfStr[2] = "\u6afd\u29fe";
        obfStr[3] = "\u01dc\u4849\u7810\u6703\u771c\ub5c3\u77fc\u2abd\u7103\u6c4b\u3734\uaa61\u5f74\u2c21\uf8b1";
        obfStr[4] = "\ue98c\u2743\u1250\u41f6\u0419\ud632";
        obfStr[5] = "\u1d8a\u7275";
        obfStr[6] = "\ub0d4\u4557\u2519\u4636";

        return obfStr;
    }
}
