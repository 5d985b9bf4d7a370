/*
 * Tree node that, for a view recorded by FragmentAgent, makes its target from the fragment's class
 * with the FRAGMENT kind; any other view gets the parent class's target.
 */
package com.apptimize;

import android.view.View;

/**
 * The node of a fragment's root view, named by the fragment's class.
 */
class FragmentHostNode extends ViewNodeImpl {
    FragmentHostNode(View view, HookTarget parent, Integer position, ViewAgentRegistry registry) {
        super(view, parent, position, registry);
    }

    @Override
    protected ExperimentItem createTarget(View view) {
        Object fragment = FragmentAgent.fragmentFor(view);
        // A view with no recorded fragment, including one whose weak entry is gone, falls back to
        // the ordinary view target.
        if (fragment == null) {
            return super.createTarget(view);
        }
        return TargetFactory.create(fragment.getClass(), TargetFactory.FRAGMENT, null);
    }
}
