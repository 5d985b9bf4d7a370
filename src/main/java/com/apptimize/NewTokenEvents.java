/*
 * Creates NewTokenEvent instances.
 */
package com.apptimize;

/**
 * Creates {@link NewTokenEvent}s.
 */
final class NewTokenEvents {
    private NewTokenEvents() {
    }

    static NewTokenEvent create() {
        return new NewTokenEvent();
    }
}
