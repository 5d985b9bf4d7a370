/*
 * Tracks the visible children of an AdapterView as list items named by adapter position rather
 * than child index. It remembers the first visible position from the last collection, so a scroll
 * that shifts that position makes onScrolled run onRetry to collect the children again.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * The node of an adapter view: its children are list items, named by their adapter position.
 */
class AdapterViewNode extends ViewNodeImpl {
    private final ViewAgentRegistry registry;
    /**
     * -1 until the first collection.
     */
    private int firstPosition = -1;

    AdapterViewNode(AdapterView<?> view, HookTarget parent, Integer position, ViewAgentRegistry registry) {
        super(view, parent, position, registry);
        this.registry = registry;
    }

    @Override
    protected List<HookCallbacks> collectChildren() {
        List<HookCallbacks> list = new ArrayList<HookCallbacks>();
        View view = getViewRef().get();
        // A null reference or a view that is not an AdapterView gives an empty child list.
        if (!(view instanceof AdapterView)) {
            return list;
        }
        AdapterView<?> adapterView = (AdapterView<?>) view;
        // Position is the first visible position plus the child index: with first visible 12, the
        // third child (i = 2) is tracked as item 14.
        firstPosition = adapterView.getFirstVisiblePosition();
        for (int i = 0, l = adapterView.getChildCount(); i < l; i++) {
            list.add(registry.trackListItem(adapterView.getChildAt(i), this, firstPosition + i));
        }
        return list;
    }

    /**
     * Finds the items again when the list scrolled.
     */
    void onScrolled() {
        View view = getViewRef().get();
        if (view instanceof AdapterView && ((AdapterView<?>) view).getFirstVisiblePosition() != firstPosition) {
            onRetry();
        }
    }
}
