/*
 * Stands for a fragment's view tree as a hook target. State and targets come from the fields it
 * holds, while toJson, refreshDeep and collectListeners go to the hook agent of the root view,
 * found through the tracker's registry. update swaps another set's fields in under this object's
 * lock, so the synchronized getters never see half a swap.
 */
package com.apptimize;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The root of a fragment's view tree: the changes whose path starts at the fragment.
 */
class SegmentSet implements HookTarget {
    final ViewTracker tracker;
    private ExperimentItem component;
    private ViewState state;
    private Integer position;
    /**
     * A weak reference, so this set does not keep a destroyed fragment's views alive; once the
     * view is collected, the root-based calls do nothing or give an empty object.
     */
    private WeakReference<View> root;

    SegmentSet(ViewTracker tracker, ExperimentItem component, ViewState state, Integer position, View root) {
        this.tracker = tracker;
        this.component = component;
        this.state = state;
        this.position = position;
        this.root = new WeakReference<View>(root);
    }

    /**
     * Takes over the changes of another segment set, or drops all changes when it is null.
     */
    synchronized void update(SegmentSet other) {
        // With null, only the state is cleared; component, position and root are kept, so
        // getTargets and the root-based calls still use them.
        if (other == null) {
            this.state = ViewState.empty();
            return;
        }
        this.component = other.component;
        this.state = other.state;
        this.position = other.position;
        this.root = other.root;
    }

    Integer getPosition() {
        return position;
    }

    private HookCallbacks rootAgent() {
        View view = root.get();
        return view == null ? null : tracker.getRegistry().getAgent(view);
    }

    @Override
    public synchronized ViewState getState() {
        return state;
    }

    @Override
    public synchronized List<ExperimentItem> getTargets() {
        // Builds a new list on each call from the component read under the lock.
        return new RootComponentList(tracker, component);
    }

    @Override
    public JSONObject toJson() {
        HookCallbacks agent = rootAgent();
        return agent == null ? new JSONObject() : agent.toJson();
    }

    @Override
    public void refreshDeep(boolean isTarget, Set<HookTarget> restricted) {
        HookCallbacks agent = rootAgent();
        if (agent != null) {
            agent.refreshDeep(isTarget, restricted);
        }
    }

    @Override
    public void collectListeners(Set<HookTarget> set) {
        HookCallbacks agent = rootAgent();
        if (agent != null) {
            set.add(agent);
            agent.collectListeners(set);
        }
    }
}
