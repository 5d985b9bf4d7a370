/*
 * Forwards target events to a ViewTracker. Before binding a view, it drops null views and looks up
 * the object's position through the tracker's fragmentTracker. Release events are ignored.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class ViewEventListener implements TargetListener {
    final ViewTracker tracker;

    ViewEventListener(ViewTracker t) {
        tracker = t;
    }

    @Override
    public void onActivityTarget(Object activity, Activity activity1) {
        tracker.handleActivityTarget(activity, activity1);
    }

    @Override
    public void onTarget(Object activity) {
        tracker.handleTarget(activity);
    }

    @Override
    public void onViewTarget(Object o, View v) {
        // Returning early means bindView never receives a null view.
        if (v == null) {
            return;
        }
        // The position comes from the same object that is being bound.
        tracker.bindView(o, v, tracker.fragmentTracker.positionOf(o));
    }

    @Override
    public void onTargetChanged(Object activity) {
        tracker.handleTargetChanged(activity);
    }

    @Override
    public void onTargetReleased(Object activity) {

    }
}
