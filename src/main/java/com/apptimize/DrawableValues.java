package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * Makes image values from drawables.
 */
class DrawableValues {
    private DrawableValues() {
    }

    static ImageValue wrap(Drawable drawable) {
        return new ImageValue(null, drawable, null);
    }
}
