/*
 * Keeps an ApptimizeInstance and offers a static check of which views count as supported groups;
 * AdapterView and WebView subclasses are excluded even though they are ViewGroups.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;

/**
 * Decides which view groups are tracked as groups with children of their own.
 */
class ViewGroupAgent {
    final ApptimizeInstance instance;

    ViewGroupAgent(ApptimizeInstance instance) {
        this.instance = instance;
    }

    /**
     * @return true for view groups whose children are plain views (not adapter items, not web content)
     */
    static boolean isSupportedViewGroup(View view) {
        return view instanceof ViewGroup && !(view instanceof AdapterView) && !(view instanceof WebView);
    }
}
