/*
 * Wraps an ActivityStateListener and forwards each of its three callbacks only while the config
 * cache reports active. With no cache, every callback passes straight through.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Hands the tracker's callbacks on to a listener while the SDK is active.
 */
class DispatchingActivityListener implements ActivityStateListener {
    private final ApptimizeConfigCache dispatcher;
    private final ActivityStateListener listener;

    DispatchingActivityListener(ApptimizeConfigCache dispatcher, ActivityStateListener listener) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    @Override
    public void onFirstForeground(Activity activity) {
        // isActive is checked separately at each callback. If the state changes in between, the
        // listener can get a foreground without the matching background, or the other way round.
        if (this.dispatcher == null || this.dispatcher.isActive()) {
            this.listener.onFirstForeground(activity);
        }
    }

    @Override
    public void onForeground(Activity activity) {
        if (this.dispatcher == null || this.dispatcher.isActive()) {
            this.listener.onForeground(activity);
        }
    }

    @Override
    public void onBackground() {
        if (this.dispatcher == null || this.dispatcher.isActive()) {
            this.listener.onBackground();
        }
    }
}
