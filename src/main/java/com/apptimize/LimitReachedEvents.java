/*
 * A static factory; each call returns a new event for the caller to fill through setPendingCount.
 */
package com.apptimize;

/**
 * Creates {@link LimitReachedEvent}s.
 */
final class LimitReachedEvents {
    private LimitReachedEvents() {
    }

    static LimitReachedEvent create() {
        return new LimitReachedEvent();
    }
}
