/*
 * Holds a setting name plus static key helpers. buildKey joins the parts, while nameOf and
 * toDisplayString split them again, so all three must share SEPARATOR.
 */
package com.apptimize;

/**
 * One setting a test record carries (see {@link DefaultConfig} for one left at its default), and the helpers that build
 * and show the keys of experiments and variables: a key is its non-null parts (type, namespace, name) joined by ':'.
 */
public class Config {
    public static boolean enabled;
    public static boolean flag;

    static final String SEPARATOR = ":";

    final String name;

    Config(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Null parts are skipped without leaving empty slots: buildKey("var", null, "color") gives
     * "var:color", and all nulls give an empty string.
     */
    public static String buildKey(String type, String namespace, String name) {
        StringBuilder key = new StringBuilder();
        for (String part : new String[]{type, namespace, name}) {
            if (part != null) {
                if (key.length() > 0) {
                    key.append(SEPARATOR);
                }
                key.append(part);
            }
        }
        return key.toString();
    }

    /** The name part of a key (its last part). */
    public static String nameOf(String key) {
        if (key == null) {
            return null;
        }
        // lastIndexOf returns -1 for a key with no separator, so the whole key comes back;
        // "var:ns:color" gives "color".
        return key.substring(key.lastIndexOf(SEPARATOR) + 1);
    }

    /** A key as shown in the log: its parts after the type, joined by '.'. */
    public static String toDisplayString(String key) {
        if (key == null) {
            return null;
        }
        // Drops everything up to the first separator: "var:ns:color" becomes "ns.color", and a key
        // with no separator comes back whole.
        int start = key.indexOf(SEPARATOR);
        return key.substring(start + 1).replace(SEPARATOR, ".");
    }
}
