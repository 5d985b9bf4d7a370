/*
 * Reports whether a view group clips its children, handing the platform's boolean back boxed as an
 * Object.
 */
package com.apptimize;

import android.view.ViewGroup;

/**
 * Facts about a view group's children that only newer platforms give (API 18 and up).
 */
class ViewTreeHelper {
    private ViewTreeHelper() {
    }

    /**
     * @return whether the group clips its children to its bounds
     */
    static Object getClipChildren(ViewGroup group) {
        return group.getClipChildren();
    }
}
