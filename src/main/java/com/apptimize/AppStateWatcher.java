/*
 * Maps going to the background to setSuspended(true) and coming to the foreground to
 * setSuspended(false) on the ServerMessageHandler it was given; it ignores the activity passed on
 * foreground.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Suspends the live dashboard connection while the app is in the background and resumes it in the foreground.
 */
class AppStateWatcher implements ForegroundListener {

    final ServerMessageHandler owner;

    AppStateWatcher(ServerMessageHandler handler) {
        this.owner = handler;
    }

    @Override
    public void onBackground() {
        owner.setSuspended(true);
    }

    @Override
    public void onForeground(Activity activity) {
        owner.setSuspended(false);
    }
}
