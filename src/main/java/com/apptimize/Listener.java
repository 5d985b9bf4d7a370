/*
 * ListenerDispatchTask calls onStateProcessed on each listener in turn.
 */
package com.apptimize;

/** Told each time a new config state has been processed. */
public interface Listener {
    void onStateProcessed();
}
