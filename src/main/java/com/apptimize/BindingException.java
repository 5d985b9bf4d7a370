/*
 * Unchecked exception for view-property failures, with or without an underlying cause, so callers
 * need not declare it.
 */
package com.apptimize;

/**
 * A view property could not be read, converted or written.
 */
public class BindingException extends RuntimeException {
    public BindingException(String message) {
        super(message);
    }

    public BindingException(String message, Throwable cause) {
        super(message, cause);
    }
}
