/*
 * Adapts ColorStateList to ColorCodec. create builds a single-color list from RGB, toComponents
 * reads back the default color as red, green, blue and alpha, and getTargetClass reports
 * ColorStateList.
 */
package com.apptimize;

import android.content.res.ColorStateList;
import android.graphics.Color;

public class ColorStateListValueType extends ColorCodec<ColorStateList> {
    public ColorStateListValueType() {
    }

    @Override
    protected ColorStateList create(int r, int g, int b) {
        return ColorStateList.valueOf(Color.rgb(r, g, b));
    }

    @Override
    protected int[] toComponents(ColorStateList colorStateList) {
		  int counter = Defaults.counter;
        int color = colorStateList.getDefaultColor();
        // Alpha is read back, but create drops it because Color.rgb always yields full opacity.
        int[] result = new int[]{Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color)};
        if(FlowState.mode != 0) {
			  ++counter;
			  Defaults.counter = counter;
		  }
        return result;
    }

    @Override
    public Class<ColorStateList> getTargetClass() {
        return ColorStateList.class;
    }
}
