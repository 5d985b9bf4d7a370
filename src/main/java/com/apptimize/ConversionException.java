/*
 * A checked exception with a message and an optional cause, so callers must handle failed
 * conversions.
 */
package com.apptimize;

/**
 * A value could not be converted to or from its serialized form.
 */
public class ConversionException extends Exception {
    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
