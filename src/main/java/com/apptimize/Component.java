/*
 * Converts a path element between its JSON array form, name first and arguments after, and a held
 * name plus argument array. fromJson and toJson undo each other, so a round trip keeps the
 * argument order.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One element of a serialized path: a name and its arguments, as a JSON array [name, args...].
 */
public class Component {
    private final String name;
    private final JSONArray args;

    private Component(String name, JSONArray args) {
        this.name = name;
        this.args = args;
    }

    /**
     * Copies elements 1 onward as arguments, and opt keeps JSON null entries in place. An empty
     * array throws JSONException at getString(0).
     */
    public static Component fromJson(JSONArray json) throws JSONException {
        JSONArray args = new JSONArray();
        for (int i = 1; i < json.length(); i++) {
            args.put(json.opt(i));
        }
        return new Component(json.getString(0), args);
    }

    public JSONArray toJson() {
        JSONArray json = new JSONArray().put(name);
        for (int i = 0; i < args.length(); i++) {
            json.put(args.opt(i));
        }
        return json;
    }
}
