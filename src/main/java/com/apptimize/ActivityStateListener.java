/*
 * Callbacks for the app's first foreground, for later foregrounds with the activity, and for going
 * to the background.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityStateListener {
    void onFirstForeground(Activity activity);

    void onForeground(Activity activity);

    void onBackground();
}
