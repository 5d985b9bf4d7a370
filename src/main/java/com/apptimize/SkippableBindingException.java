package com.apptimize;

/**
 * A binding failure that is expected for some views and is only logged in debug builds.
 */
public class SkippableBindingException extends BindingException {
    public SkippableBindingException(String message) {
        super(message);
    }

    public SkippableBindingException(String message, Throwable cause) {
        super(message, cause);
    }
}
