package com.apptimize;

import android.view.View;

import org.json.JSONObject;

/**
 * JSON object holding the scroll position of a view.
 */
class ScrollPositionJson extends JSONObject {
    ScrollPositionJson(ViewNodeImpl viewNode, View view) throws org.json.JSONException {
        this.viewNode = viewNode;
        this.view = view;
        put("", view.getScrollX());
        put("", view.getScrollY());
    }

    final ViewNodeImpl viewNode;
    final View view;
}
