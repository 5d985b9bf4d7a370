/*
 * Callbacks for the app coming to the foreground with a given activity and for its going to the
 * background.
 */
package com.apptimize;

import android.app.Activity;

public interface ForegroundListener {
    void onForeground(Activity activity);

    void onBackground();
}
