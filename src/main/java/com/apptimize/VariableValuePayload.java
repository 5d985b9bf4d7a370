/*
 * A JSONObject built for one variable: it keeps the handler and the variable, and puts the name
 * and the value under the keys of its key table.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object describing one dynamic variable and its current value.
 */
class VariableValuePayload extends JSONObject {
    final ServerMessageHandler handler;
    final ApptimizeVar variable;

    // hidden keys (kept empty as in the handler's table)
    private static final String[] keys = {"", ""};

    VariableValuePayload(ServerMessageHandler handler, ApptimizeVar variable, String name, Object value) throws JSONException {
        this.handler = handler;
        this.variable = variable;
        put(keys[0], name);
        // JSONObject.wrap turns collections, arrays and maps into their JSON forms before the
        // value is put.
        put(keys[1], JSONObject.wrap(value));
    }
}
