/*
 * Registers a fragment with the tracker, then chooses one of two paths based on its visibility. It
 * either applies the segments computed for the fragment to its root view, or removes the fragment
 * and applies null segments to that root.
 */
package com.apptimize;

import android.view.View;

class FragmentVisibilityTask extends BaseTask {

    final ViewTracker tracker;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;

    FragmentVisibilityTask(ViewTracker tracker, Object fragment, View root, Integer pageAdapterPosition) {
        this.tracker = tracker;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        tracker.fragmentTracker.track(fragment);

        Boolean visible = tracker.fragmentVisibility.get(fragment);

        // Segments are applied when visibility tracking is off, or when the recorded visibility is
        // true. A missing (null) entry is treated as not visible.
        if (!tracker.trackVisibility || visible != null && visible) {
            SegmentSet set = tracker.computeSegments(fragment, root, pageAdapterPosition);
            tracker.applySegments(set, root);

            return;
        }

        tracker.removeFragment(fragment, pageAdapterPosition);
        tracker.applySegments(null, root);
    }
}
