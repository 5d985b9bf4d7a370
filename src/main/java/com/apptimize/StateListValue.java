package com.apptimize;

import android.graphics.drawable.StateListDrawable;

import java.util.List;

/**
 * A state list image value: the drawable per state set, and the state sets that keep the view's own drawable.
 */
class StateListValue {
    private final ViewComponent base;
    private final StateListDrawable drawable;
    private final List<int[]> flaggedStateSets;

    StateListValue(ViewComponent base, StateListDrawable drawable, List<int[]> flaggedStateSets) {
        this.base = base;
        this.drawable = drawable;
        this.flaggedStateSets = flaggedStateSets;
    }

    int getStateCount() {
        return drawable.getStateCount();
    }

    int[] getStateSet(int index) {
        return drawable.getStateSet(index);
    }

    android.graphics.drawable.Drawable getStateDrawable(int index) {
        return drawable.getStateDrawable(index);
    }
}
