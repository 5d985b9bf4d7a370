/*
 * A view node whose target is keyed by its adapter position. A position change is stored and
 * triggers onEnd.
 */
package com.apptimize;

import android.view.View;

/**
 * The node of an item view of an adapter view, named by its adapter position.
 */
class ListItemNode extends ViewNodeImpl {
    private Integer itemPosition;

    ListItemNode(View view, HookTarget parent, Integer position, ViewAgentRegistry registry) {
        super(view, parent, position, registry);
        this.itemPosition = position;
    }

    void updatePosition(Integer position) {
        // Null-safe comparison: null to null, or the same number, is no change. 3 to 4, or 3 to
        // null, calls onEnd once.
        if (position == null ? itemPosition != null : !position.equals(itemPosition)) {
            itemPosition = position;
            onEnd();
        }
    }

    @Override
    protected ExperimentItem createTarget(View view) {
        // Reads itemPosition at call time, so a target made after updatePosition uses the new
        // position.
        return TargetFactory.create(view.getClass(), TargetFactory.ITEM, itemPosition);
    }
}
