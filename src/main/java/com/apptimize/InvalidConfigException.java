/*
 * Extends JSONException, so any catch of JSONException also catches this schema error.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * A config that parses as JSON but breaks the rules of its schema.
 */
public class InvalidConfigException extends JSONException {
    public InvalidConfigException(String message) {
        super(message);
    }
}
