/*
 * Callback interface for the life of a target, one method per stage, each given the target and,
 * where it applies, its activity or view.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Hears when an activity or fragment (a target) is shown, gets its view, changes or goes away.
 */
interface TargetListener {
    void onActivityTarget(Object target, Activity activity);

    void onTarget(Object target);

    void onViewTarget(Object target, View view);

    void onTargetChanged(Object target);

    void onTargetReleased(Object target);
}
