/*
 * Holds one message string, fixed at construction and returned unchanged by its only getter.
 */
package com.apptimize;

/** Why a call waits for the first config; the message is logged when the wait times out. */
class WaitReason {
    private final String message;

    WaitReason(String message) {
        this.message = message;
    }

    String getMessage() {
        return this.message;
    }
}
