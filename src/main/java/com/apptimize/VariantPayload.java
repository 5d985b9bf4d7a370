/*
 * Builds a JSON object for one variant as soon as it is constructed. It stores the variant id,
 * plus the payload and summary that the variant source builds for a targeting context, each under
 * a key from decodedStrings. The handler, id, source and context are also kept as final fields.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object describing a variant in a given state.
 */
class VariantPayload extends JSONObject {
    final ServerMessageHandler handler;
    final Long variantId;
    final ExperimentPayloadSource variant;
    final TargetingContext state;

    private static final String[] decodedStrings;

    VariantPayload(ServerMessageHandler handler, Long variantId, ExperimentPayloadSource variant, TargetingContext state) throws JSONException {
        this.handler = handler;
        this.variantId = variantId;
        this.variant = variant;
        this.state = state;
        // longValue unboxes the id, so a null variantId throws NullPointerException before
        // anything is stored. A JSONException from put propagates out of the constructor.
        put(decodedStrings[1], variantId.longValue());
        // buildPayload and buildSummary receive the same state, and the payload is built first.
        put(decodedStrings[2], variant.buildPayload(state));
        put(decodedStrings[0], variant.buildSummary(state));
    }

    static {
        String[] encoded = {"", "", ""};
        String[] strings = new String[3];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
        decodedStrings = strings;
    }

    // Decodes an XOR-obfuscated string constant
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        // A one-character input is decoded on the first pass and longer ones start on the second;
        // an empty input is returned unchanged.
        boolean decodeNow = length == 1;
        while (true) {
            if (decodeNow) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 46;
                        break;
                    case 1:
                        key = 71;
                        break;
                    case 2:
                        key = 88;
                        break;
                    case 3:
                        key = 66;
                        break;
                    default:
                        key = 53;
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
