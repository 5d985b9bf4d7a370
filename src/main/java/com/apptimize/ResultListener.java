/*
 * Lets callers ask whether the app is in the background and register a ForegroundListener
 * callback.
 */
package com.apptimize;

public interface ResultListener {

    boolean isInBackground();

    void addListener(ForegroundListener callback);
}
