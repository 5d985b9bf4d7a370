package com.apptimize;

/**
 * Case numbers of ActivityTracker's switches over its state enums.
 */
class StateSwitchMap {
    static final int[] activityStates = new int[ActivityState.values().length];
    static final int[] trackerStates = new int[TrackerState.values().length];

    static {
        activityStates[ActivityState.FIRST_FOREGROUND.ordinal()] = 1;
        activityStates[ActivityState.BACKGROUND.ordinal()] = 2;
        activityStates[ActivityState.FOREGROUND.ordinal()] = 3;
        trackerStates[TrackerState.FOREGROUND.ordinal()] = 1;
        trackerStates[TrackerState.LEAVING.ordinal()] = 2;
        trackerStates[TrackerState.INITIAL.ordinal()] = 3;
        trackerStates[TrackerState.BACKGROUND.ordinal()] = 4;
    }
}
