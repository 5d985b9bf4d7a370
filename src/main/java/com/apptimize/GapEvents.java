/*
 * Static factory with a private constructor; each call returns a new, unset GapEvent.
 */
package com.apptimize;

/**
 * Creates {@link GapEvent}s.
 */
final class GapEvents {
    private GapEvents() {
    }

    static GapEvent create() {
        return new GapEvent();
    }
}
