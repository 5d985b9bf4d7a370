/*
 * Gets and sets only the vertical bits of a TextView's gravity, passing the vertical mask so
 * setGravityBits leaves the horizontal bits alone.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

/**
 * The vertical part of a TextView's gravity.
 */
class GravityEndAdapter extends TextGravity {
    @Override
    public Integer get(TextView view) {
        // Example: gravity CENTER_VERTICAL | START yields CENTER_VERTICAL.
        return view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
    }

    @Override
    public void set(TextView view, Integer value) {
        setGravityBits(view, value, Gravity.VERTICAL_GRAVITY_MASK);
    }
}
