/*
 * Holds one pending state in an atomic reference, so it can be set and cleared from different
 * threads.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds a state that waits to be applied; ClearReferenceTask drops it.
 */
class PendingStateHolder {
    final AtomicReference<Object> pending = new AtomicReference<Object>();
}
