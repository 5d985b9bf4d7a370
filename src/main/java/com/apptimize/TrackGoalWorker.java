/*
 * Sends the owning task's goal name to the SDK core as an EVENT with an empty attribute map, or
 * logs the goal name as a warning when there is no core yet.
 */
package com.apptimize;

import java.util.HashMap;

/** Tracks the app's event on the SDK's thread. */
final class TrackGoalWorker extends BaseTask {
    final TrackGoalTask owner;

    TrackGoalWorker(TrackGoalTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SdkCore core = ServiceBase.core;
        if (core == null) {
            ApptimizeLog.warningForced(Apptimize.logTag, this.owner.goalName);
            return;
        }
        core.trackEvent(this.owner.goalName, EventType.EVENT, new HashMap<String, Object>());
    }
}
