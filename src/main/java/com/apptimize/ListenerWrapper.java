/*
 * A gate in front of a ForegroundListener: both callbacks pass through only while the settings
 * report the SDK active. A null settings object counts as active, so the wrapper then forwards
 * everything.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Hands the tracker's callbacks on to a listener while the SDK is active.
 */
class ListenerWrapper implements ForegroundListener {
    private final ApptimizeConfigCache settings;
    private final ForegroundListener listener;

    ListenerWrapper(ApptimizeConfigCache settings, ForegroundListener listener) {
        this.settings = settings;
        this.listener = listener;
    }

    @Override
    public void onForeground(Activity activity) {
        // Checked on every call rather than at construction, so deactivation stops later
        // callbacks.
        if (this.settings == null || this.settings.isActive()) {
            this.listener.onForeground(activity);
        }
    }

    @Override
    public void onBackground() {
        if (this.settings == null || this.settings.isActive()) {
            this.listener.onBackground();
        }
    }
}
