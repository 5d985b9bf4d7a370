/*
 * Creates OldTokenEvent instances.
 */
package com.apptimize;

/**
 * Creates {@link OldTokenEvent}s.
 */
final class OldTokenEvents {
    private OldTokenEvents() {
    }

    static OldTokenEvent create() {
        return new OldTokenEvent();
    }
}
