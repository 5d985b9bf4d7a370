/*
 * Receives the hub's answer to a token request, one method per outcome.
 */
package com.apptimize;

/** Told whether the hub granted this process the token it asked for. */
interface TokenCallback {
    void onGranted();

    void onDenied();
}
