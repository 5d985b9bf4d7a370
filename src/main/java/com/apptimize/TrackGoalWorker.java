package com.apptimize;

import java.util.HashMap;

/** Tracks the app's event on the SDK's thread. */
final class TrackGoalWorker extends BaseTask {
    final TrackGoalTask this$0;

    TrackGoalWorker(TrackGoalTask owner) {
        this.this$0 = owner;
    }

    @Override
    public void run() {
        SdkCore core = ServiceBase.core;
        if (core == null) {
            ApptimizeLog.warningForced(Apptimize.logTag, this.this$0.goalName);
            return;
        }
        core.trackEvent(this.this$0.goalName, EventType.EVENT, new HashMap<String, Object>());
    }
}
