/*
 * Property adapter over a TextView's gravity, with shared horizontal and vertical instances.
 */
package com.apptimize;

import android.widget.TextView;

public abstract class TextGravity implements PropertyAdapter<Integer, TextView> {
    static void setGravityBits(TextView view, int align, int mask) {
        // & binds tighter than |. For gravity 0x33, mask 0x07 and align 0x05, the result is 0x30 |
        // 0x05 = 0x35.
        int newGravity = (view.getGravity() & ~mask) | align & mask;
        view.setGravity(newGravity);
    }

    public final static TextGravity horizontalAdapter = new GravityStartAdapter();
    public final static TextGravity verticalAdapter = new GravityEndAdapter();
}
