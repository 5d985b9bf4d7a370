package com.apptimize;

import android.app.Activity;

/**
 * Suspends the live dashboard connection while the app is in the background and resumes it in the foreground.
 */
class AppStateWatcher implements ForegroundListener {

    final ServerMessageHandler this$0;

    AppStateWatcher(ServerMessageHandler handler, Object unused) {
        this.this$0 = handler;
    }

    @Override
    public void onBackground() {
        this$0.setSuspended(true);
    }

    @Override
    public void onForeground(Activity activity) {
        this$0.setSuspended(false);
    }
}
