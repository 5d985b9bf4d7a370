/*
 * Base for the sources of a condition's left-hand value: each subclass resolves a value from a
 * TargetingContext. The key and text given at construction are what writeTo puts back into the
 * condition JSON, and what toString shows.
 */
package com.apptimize;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the left-hand value of a targeting condition comes from. Each kind is read from, and written back under, its
 * own key of the condition JSON.
 */
abstract class ValueSource {
    static final String TAG = ValueSource.class.getSimpleName();
    /**
     * Matches digit groups joined by dots, at least two of them: for example 1.2 or 10.0.3, but
     * not 7 or 1.2b.
     */
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");

    final String key;
    final String text;

    ValueSource(String key, String text) {
        this.key = key;
        this.text = text;
    }

    /** The value for the context, or null when it is not known. */
    abstract Object resolve(TargetingContext context);

    void onMissing() {
        ApptimizeLog.debug(TAG, "No value for " + this);
    }

    /** Whether the value for the context is a version string (numbers separated by dots), compared number by number. */
    boolean isVersion(TargetingContext context) {
        Object value = resolve(context);
        // Resolves the value again on each call; a null or non-string value is never a version.
        return value instanceof String && VERSION.matcher((String) value).matches();
    }

    void writeTo(JSONObject json) throws JSONException {
        json.put(this.key, this.text);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + this.text + ")";
    }
}
