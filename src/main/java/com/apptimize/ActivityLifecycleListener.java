/*
 * Callback contract for activity lifecycle events: creation, start, resume, pause, stop, destroy
 * and state saving, each receiving the activity concerned.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityLifecycleListener {

    void onActivityCreated(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivitySaveState(Activity activity);
}
