/*
 * Adapts one image slot of a View to the property interface, and the constructor flag picks which
 * slot: the background or an ImageView's drawable. get wraps the current drawable into a
 * ViewComponent, and set resolves a ViewComponent back into a drawable against the view's
 * resources.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Reads and writes an image property of a view: an ImageView's image, or any view's background.
 */
class DrawableAdapter implements PropertyAdapter<ViewComponent, View> {
    private final boolean background;

    DrawableAdapter(boolean background) {
        this.background = background;
    }

    @Override
    public ViewComponent get(View view) {
        // With background false the view must be an ImageView, or the cast throws
        // ClassCastException.
        Drawable drawable = background ? view.getBackground() : ((ImageView) view).getDrawable();
        // An empty slot reads as null rather than as a wrapped null.
        return drawable == null ? null : DrawableValues.wrap(drawable);
    }

    @Override
    public void set(View view, ViewComponent value) {
        if (background) {
            // A null value throws NullPointerException here, so a slot that get read as null
            // cannot be written back directly.
            view.setBackground(value.resolve(view.getResources()));
        } else {
            ((ImageView) view).setImageDrawable(value.resolve(view.getResources()));
        }
    }
}
