/*
 * Converts org.json values into plain Java maps and lists, and compares them. toMap and toJava
 * call each other, so nesting of any depth becomes LinkedHashMap and ArrayList, with
 * JSONObject.NULL turned into null. jsonEquals runs both sides through toJava before comparing.
 * getMap reads one nested object as a map of a single value type.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonUtil {

    /** Converts a JSON object to a map, nested objects and arrays to maps and lists, JSON null to null. */
    static Map<Object, Object> toMap(JSONObject json) throws JSONException {
        // A LinkedHashMap keeps the order that the JSONObject's key iterator gave.
        Map<Object, Object> map = new LinkedHashMap<Object, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(json.get(key)));
        }
        return map;
    }

    /** Converts a JSON value to plain Java: JSONObject to Map, JSONArray to List, JSON null to null. */
    static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL is a sentinel object compared by identity. Mapping it to null lets Java
        // callers test for it with == null.
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    /** Reads the object under key as a map of the given value type; empty when absent. */
    static <T> Map<String, T> getMap(String key, JSONObject json, Class<T> type) {
        Map<String, T> map = new HashMap<String, T>();
        JSONObject object = json.optJSONObject(key);
        if (object == null) {
            return map;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            Object value = object.opt(name);
            // A JSON number such as 5 may come back as an Integer. For Long maps any Number is
            // widened first; otherwise type.cast would throw ClassCastException.
            if (type == Long.class && value instanceof Number) {
                value = Long.valueOf(((Number) value).longValue());
            }
            // Any other type mismatch throws ClassCastException. Values here are not run through
            // toJava, so nested objects stay JSONObject.
            map.put(name, type.cast(value));
        }
        return map;
    }

    /** Equality of two JSON values by content; numbers are compared by value. */
    static boolean jsonEquals(Object a, Object b) throws JSONException {
        return javaEquals(toJava(a), toJava(b));
    }

    private static boolean javaEquals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            // Comparing as doubles makes Integer 1, Long 1 and Double 1.0 equal, which
            // Number.equals would not.
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
