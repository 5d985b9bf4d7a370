/*
 * Builds a JSONObject of default settings at construction, filling seven keys taken from the
 * string table. Six keys get fixed integers, and one gets a flag from DeviceFlags. The
 * SettingsHolder is only stored.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("DefaultFileTemplate")
class DefaultSettingsJson extends JSONObject {

    final SettingsHolder holder;

    DefaultSettingsJson(SettingsHolder holder) throws JSONException {
        this.holder = holder;
        put(decode(s(), 5), 4);
        // This is the one value that varies: 1 when DeviceFlags.isActive() returns true, otherwise
        // 0.
        put(decode(s(), 2), DeviceFlags.isActive() ? 1 : 0);
        put(decode(s(), 0), 2);
        put(decode(s(), 6), 1);
        put(decode(s(), 3), 1);
        put(decode(s(), 1), 2);
        put(decode(s(), 4), 1);
    }

    /**
     * XOR-decodes one entry of the obfuscated string table.
     */
    private static String decode(String[] arr, int idx) {
        // Each character is XORed with a mask chosen by its position modulo 5, so positions 0, 5
        // and 10 share a mask. Interning makes equal results share one String instance.
        char[] cs = arr[idx].toCharArray();
        for (int i = 0, len = cs.length; i < len; i++) {
            cs[i] ^= i % 5 == 0 ? 'm' :
                    i % 5 == 1 ? 0x1c :
                      i % 5 == 2 ? '#' : i % 5 == 3 ? '{' : 0xf;
        }
        return new String(cs).intern();
    }

    /**
     * A new array is built on every call, so each decode call in the constructor rebuilds all
     * seven entries.
     */
    private static String[] s() {
        final String[] obfStr = new String[7];

        obfStr[0] = "\u2546\u778b\u1dc6\u7558\u056a\uacbf\u7967\u2269\u9699\u713a\u7d17\u2260\u4e9b";
        obfStr[1] = "\u3c53\u4957\ue8bc\u4bc7\u7520\u09ce\u39b4\u0184\u765a\u316f";
        obfStr[2] = "\u0dde\uf5d3\ud52c\uc160\u6f5a";
        obfStr[3] = "\ud86d\u478d\u5629\u1d10\uab31\ud6aa\u3b90\uc668\u62db\ue3c7\ueddf\u30cc\u1c2f\u1aea\ucb0b";
        obfStr[4] = "\u6435\uef06\u4040\u7611";
        obfStr[5] = "\u164f\u63f9\u4207\u69c4\u7c73\u5ba6\ue9f5\u1391\uc23f\ue3fe\u0af7";
        obfStr[6] = "\u38ac\u2c78\u0cf1\u6930\u247b\u8273";

        return obfStr;
    }
}
