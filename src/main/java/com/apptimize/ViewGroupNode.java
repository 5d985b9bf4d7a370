/*
 * Node of a ViewGroup that remembers the last child count it saw; when a pass ends with a
 * different count, it stores the new count and calls onRetry.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/**
 * The node of a view group: finds its children again when their number changed.
 */
class ViewGroupNode extends ViewNodeImpl {
    private int childCount;

    ViewGroupNode(ViewGroup view, HookTarget parent, Integer position, ViewAgentRegistry registry) {
        super(view, parent, position, registry);
        this.childCount = view.getChildCount();
    }

    @Override
    public void onEnd() {
        super.onEnd();
        View view = getViewRef().get();
        // A view that the weak reference no longer holds is skipped.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() != childCount) {
            childCount = ((ViewGroup) view).getChildCount();
            onRetry();
        }
    }
}
