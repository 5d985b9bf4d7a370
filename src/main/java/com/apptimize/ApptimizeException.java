/*
 * Unchecked exception the SDK throws for misuse, such as setup with an empty app key.
 */
package com.apptimize;

/** Thrown to the app when a call of the SDK is used wrongly. */
public class ApptimizeException extends RuntimeException {
    public ApptimizeException(String message) {
        super(message);
    }
}
