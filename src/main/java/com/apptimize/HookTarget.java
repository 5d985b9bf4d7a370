/*
 * Contract every tracked-tree node meets: the state it passes to its children, its path of targets
 * from the root, a JSON form, a deep refresh, and a way to gather listener nodes into a set.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * A node of the tracked view tree: the root of an activity or fragment, or one view.
 */
public interface HookTarget {
    /** @return the change state that this node hands down to its children */
    ViewState getState();

    /** @return a fresh, mutable path of targets from the root down to this node */
    List<ExperimentItem> getTargets();

    JSONObject toJson();

    void refreshDeep(boolean isTarget, Set<HookTarget> restricted);

    void collectListeners(Set<HookTarget> set);
}
