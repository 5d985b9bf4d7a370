/*
 * Factory for batch events; the private constructor prevents instantiation.
 */
package com.apptimize;

/**
 * Creates {@link BatchEvent}s.
 */
final class BatchEvents {
    private BatchEvents() {
    }

    static BatchEvent create() {
        return new BatchEvent();
    }
}
