/*
 * Gets and sets only the horizontal bits of a TextView's gravity, using the relative mask so START
 * and END stay distinct from LEFT and RIGHT.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

/**
 * The horizontal (start/end) part of a TextView's gravity.
 */
class GravityStartAdapter extends TextGravity {
    @Override
    public Integer get(TextView view) {
        // Example: gravity CENTER_VERTICAL | END yields END, with its layout-direction bit kept.
        return view.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    @Override
    public void set(TextView view, Integer value) {
        setGravityBits(view, value, Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }
}
