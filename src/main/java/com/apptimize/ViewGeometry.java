/*
 * Static helpers that give a view's position and visible bounds in its window.
 */
package com.apptimize;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Where a view is in its window.
 */
class ViewGeometry {
    private ViewGeometry() {
    }

    /**
     * @return the window position of the view's parent, to add to the view's own left and top
     */
    static Point getOffset(View view) {
        ViewParent parent = view.getParent();
        // A view whose parent is not a View, such as the root of a window, gets an offset of 0,0.
        if (!(parent instanceof View)) {
            return new Point(0, 0);
        }
        View parentView = (View) parent;
        int[] location = new int[2];
        parentView.getLocationInWindow(location);
        // The parent's scroll is subtracted so that adding the child's left and top gives its
        // place in the window; for example, a parent at (0,100) scrolled down by 40 gives (0,60).
        return new Point(location[0] - parentView.getScrollX(), location[1] - parentView.getScrollY());
    }

    /**
     * @return the visible part of the view in window coordinates [left, top, right, bottom], or JSON null if none shows
     */
    static Object getBounds(View view) {
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            // getGlobalVisibleRect returns false when no part is visible, so the result is JSON
            // null instead of an array.
            return JSONObject.NULL;
        }
        return new JSONArray().put(rect.left).put(rect.top).put(rect.right).put(rect.bottom);
    }
}
