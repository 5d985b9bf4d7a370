/*
 * Static helper that wraps a drawable into a ViewComponent with its other two parts null; it
 * cannot be instantiated.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * Makes image values from drawables.
 */
class DrawableValues {
    private DrawableValues() {
    }

    static ViewComponent wrap(Drawable drawable) {
        return new ViewComponent(null, drawable, null);
    }
}
