/*
 * Declares the single call through which an ActivityStateListener is registered for activity state
 * changes.
 */
package com.apptimize;

public interface ActivityListenerRegistry {
    void registerActivityListener(ActivityStateListener listener);
}
