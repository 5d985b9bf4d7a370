/*
 * Tracks one View through a weak reference, together with its parent node and its position among
 * its siblings. Lifecycle callbacks such as onInit, onEvent and onHooked recompute a ViewState
 * from the parent's state. applyState then pushes the new state down to the children, reports
 * participation, caches bindings and adds a layout listener. The values map holds per-method
 * values: refreshDeep and writeValues write them back into the view, while onMethodHooked
 * schedules a ViewTask and recomputes the state. The updating flag and pendingKeys stop hooks from
 * re-entering. toJson serialises the geometry, targets, actions, scroll meta, bound data and
 * children into a nested JSON tree.
 */
package com.apptimize;

import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks a single view, applies its bound values and describes it and its children as JSON.
 */
public class ViewNodeImpl implements HookCallbacks {
    static final String TAG = ViewNodeImpl.class.getSimpleName();

    /**
     * Log texts, JSON keys and event names, each looked up by its fixed index in the methods
     * below.
     */
    private static final String[] STRINGS;

    // The strings are stored XOR-encoded and decoded once when the class is loaded.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 5) {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 122;
                        break;
                    case 2:
                        key = 12;
                        break;
                    case 3:
                        key = 7;
                        break;
                    default:
                        key = 1;
                        break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    /**
     * Replaced by onEvent unless onResume has set locked; buildState and getTargets call into it,
     * so it must be non-null before either of them runs.
     */
    private HookTarget parent;
    /**
     * Index of the view within its parent ViewGroup, used by createTarget and in the posted event
     * text.
     */
    private Integer position;
    /**
     * Held weakly so the node does not keep the view alive; most readers return an empty result or
     * stop when the view has been collected.
     */
    private final WeakReference<View> viewRef;
    private List<HookCallbacks> children;
    /**
     * Last applied state; children read it through getState when they compute their own state.
     */
    ViewState state;
    private final ViewAgentRegistry factory;
    /**
     * Replaced on every non-empty apply; onReset and onSuspend scan it for keys that match a given
     * name.
     */
    private List<Binding> bindings = new ArrayList<>();
    private Integer stateVersion;
    final ViewBindingRegistry serializer;
    private final ActionQueue participationReporter;
    private final ActivityScheduler dispatcher;

    /**
     * Set by onResume and never cleared here; once true, onEvent no longer moves the node, and
     * refreshDeep runs only when the node is called as a target.
     */
    private boolean locked = false;
    /**
     * Per-reference values that writeValues pushes into the view and that describe reports in
     * place of the value read from the view; ViewValueResolver receives this same map.
     */
    Map<MethodRef<?, ?, ?>, Object> values;
    /**
     * True while applyValuesFor is writing, so onMethodHooked ignores hooks fired by those writes.
     */
    boolean updating = false;

    /**
     * References whose hook is being handled right now; a hook that re-enters for the same
     * reference during scheduleValue or onEnd is dropped.
     */
    private Set<MethodRef<?, ?, ?>> pendingKeys = new HashSet<>();

    /**
     * Creates backing for a new ViewNode.
     * If the referent of ref is removed for GC, this node will no longer get any events
     *
     * @param ref The View to track
     * @param parent The parent of this node
     * @param position The relative position of this View in a ViewGroup
     * @param factory The factory that created this instance
     */
    public ViewNodeImpl(final View ref, final HookTarget parent, final Integer position, final ViewAgentRegistry factory) {
        boolean needsLayout = ViewAgentRegistry.instanceCounting != 0;
        this.viewRef = new WeakReference<>(ref);
        this.parent = parent;
        this.position = position;

        values = new HashMap<>();
        this.factory = factory;
        serializer = factory.getBindings();
        dispatcher = factory.getScheduler();
        participationReporter = factory.getParticipationReporter();

        children = new ArrayList<>();
        // Starting empty means the first applyState acts only when the computed state is
        // non-empty.
        state = ViewState.empty();

        if (needsLayout) {
            BaseTask.count++;
        }
    }

    @Override
    public void onInit() {
        // State is applied before the children are collected, so this onEnd reaches only the
        // current children list, which is empty right after construction.
        onEnd();
        children = collectChildren();
    }

    @Override
    public void onEvent(HookTarget parent, Integer position) {
        if (!locked) {
            this.parent = parent;
            this.position = position;
        }

        onEnd();
    }

    @Override
    public void onResume() {
        locked = true;
    }

    private ViewState buildState() {
        View target = viewRef.get();
        if (target == null) {
            return ViewState.empty();
        } else {
            // The parent's state derives this node's state from a target describing this view and
            // a resolver over the view's bindings and stored values.
            return parent
                    .getState()
                    .computeState(
                            createTarget(target),
                            new ViewValueResolver(serializer, target, values));
        }
    }

    @Override
    public void onEnd() {
        applyState(buildState());
    }

    private void applyState(ViewState state) {
        boolean needsLayout = ViewAgentRegistry.instanceCounting != 0;

        // Does nothing when both the old and the new state are empty; otherwise the event text
        // carries the position and the record count of the old state, because this.state is
        // replaced only afterwards.
        if (!this.state.isEmpty() || !state.isEmpty()) {
            EventBus.post(STRINGS[23] + position + STRINGS[24] + this.state.getRecords().size(), viewRef.get());

            // Assigned before the children run onEnd, because each child's buildState reads this
            // node's state through getState.
            this.state = state;

            for (HookCallbacks child : children) {
                child.onEnd();

                if (needsLayout) {
                    break;
                }
            }

            // Each record of the new state is registered on the event bus, and its local id is
            // reported as participating.
            for (VersionedRecord record : this.state.getRecords()) {
                EventBus.register(STRINGS[25], record);
                participationReporter.participate(record.getLocalId());

                if (needsLayout) {
                    break;
                }
            }

            this.bindings = this.state.getBindings();

            notifyLayout();
            stateVersion = state.getVersion();
        }
    }

    @Override
    public JSONObject toJson() {
        return describe();
    }

    protected List<HookCallbacks> collectChildren() {
        boolean needsLayout = ViewAgentRegistry.instanceCounting != 0;
        List<HookCallbacks> list = new ArrayList<>();
        View view = viewRef.get();
        if (view == null) {
            // View has been destroyed, abort
            return list;
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;

            // visit every child
            for (int i = 0, l = vg.getChildCount(); i < l; i++) {
                // Children the factory cannot track are skipped, but the raw index i is still used
                // as the position, so positions follow the ViewGroup's order; for example, the
                // positions are 0 and 2 when child 1 is untracked.
                if(!needsLayout && !factory.isTrackable(vg.getChildAt(i))) {
                    continue;
                }

                list.add(factory.trackView(vg.getChildAt(i), this, // set 'this' as parent
                        i)); // set 'child's index as position

                if (needsLayout) {
                    break;
                }
            }
        }

        return list;
    }

    @Override
    public void onRetry() {
        boolean needsLayout = ViewAgentRegistry.instanceCounting != 0;
        // The children are collected again first, and the listener set comes from the new tree.
        // The old children then refresh deeply but skip writing values for any node that is also
        // in the new tree.
        List<HookCallbacks> oldChildren = children;
        children = collectChildren();
        Set<HookTarget> listeners = new HashSet<>();
        collectListeners(listeners);
        for (HookCallbacks child : oldChildren) {
            child.refreshDeep(false, listeners);

            if (needsLayout) {
                break;
            }
        }
    }

    @Override
    public void collectListeners(Set<HookTarget> set) {
        boolean needsLayout = ViewAgentRegistry.instanceCounting != 0;
        for (HookCallbacks child : children) {
            set.add(child);
            child.collectListeners(set);

            if (needsLayout) {
                break;
            }
        }
    }

    @SneakyThrows
    private JSONObject describe() {
        boolean needsLayout = ViewAgentRegistry.instanceCounting != 0;

        dispatcher.beginRead();

        View view = viewRef.get();
        if (view == null) {
            return new JSONObject();
        }

        JSONObject json = buildJson(view);
        JSONArray data = serializer.collectViewData(view);

        // applyValues rewrites each data entry in place, so the array stored under the data key
        // already carries the stored values.
        applyValues(view, data);

        if (data.length() == 0) {
            ApptimizeLog.verboseForced(TAG, STRINGS[20] + view.getClass().getName());
        }

        JSONArray children = new JSONArray();

        // Each child serialises itself the same way, so the result nests the tracked subtree.
        for (HookTarget child : this.children) {
            children.put(child.toJson());

            if (needsLayout) {
                break;
            }
        }

        json.put(STRINGS[22], children);
        json.put(STRINGS[21], data);

        return json;
    }

    private void applyValues(View view, JSONArray data) throws JSONException {
        boolean needsLayout = ViewAgentRegistry.instanceCounting != 0;
        for (int i = 0; i < data.length(); i++) {
            JSONObject parent = data.getJSONObject(i);

            // The binding is looked up by the name stored in the entry. A value held in values
            // overrides the entry's own value, and the chosen value is written under a third key;
            // for example, a stored 12 replaces a read 10 there.
            MethodRef ref = serializer.findBinding(view, parent.getString(STRINGS[7]));

            Object value = this.values.containsKey(ref) && !needsLayout
                    ? this.values.get(ref)
                    : parent.get(STRINGS[8]);

            parent.put(STRINGS[6], value);

            if (needsLayout) {
                break;
            }
        }
    }

    @Override
    public ViewState getState() {
        return this.state;
    }

    @Override
    public List<ExperimentItem> getTargets() {
        View v = viewRef.get();
        if (v == null) {
            // View has been destroyed, abort
            return new ArrayList<>();
        }

        // The parent's list is extended in place with this view's target, so the path ends at this
        // view.
        List<ExperimentItem> list = parent.getTargets();
        list.add(createTarget(v));

        return list;
    }

    protected ExperimentItem createTarget(View view) {
        // The target combines the view's class, a fixed name and this node's position.
        return TargetFactory.create(view.getClass(), STRINGS[19], position);
    }

    private JSONObject buildJson(View view) throws JSONException {
        // Left and top are shifted by the offset from ViewGeometry, while width and height are
        // taken unchanged.
        Point offset = ViewGeometry.getOffset(view);
        JSONObject json = new JSONObject();

        json.put(STRINGS[17], view.getLeft() + offset.x);
        json.put(STRINGS[11], view.getClass().getName());
        json.put(STRINGS[10], ExperimentItem.listToJson(getTargets()));
        json.put(STRINGS[15], buildActions(view));
        json.put(STRINGS[16], buildMeta(view));
        json.put(STRINGS[18], view.getWidth());
        json.put(STRINGS[14], view.getTop() + offset.y);
        json.put(STRINGS[13], view.getHeight());
        json.put(STRINGS[12], ViewGeometry.getBounds(view));

        // The clip-children flag is added only for ViewGroups, and only on JELLY_BEAN_MR2 and
        // later.
        if (!(view instanceof ViewGroup) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return json;
        }

        ViewGroup vg = (ViewGroup) view;
        json.put(STRINGS[9], ViewTreeHelper.getClipChildren(vg));
        return json;
    }

    private JSONObject buildMeta(View view) throws JSONException {
        // ScrollPositionJson is itself a JSONObject, built from this node and the view.
        return new ScrollPositionJson(this, view);
    }

    protected JSONArray buildActions(View v) {
        JSONArray a = new JSONArray();

        // Only clickable views get an action entry; for any other view the array stays empty.
        if (v.isClickable()) {
            a.put(STRINGS[3]);
        }

        return a;
    }

    @Override
    public void refreshDeep(boolean isTarget, Set<HookTarget> restricted) {
        boolean needsLayout = ViewAgentRegistry.instanceCounting != 0;
        // A locked node is skipped together with its subtree unless it is the target. Children are
        // called with isTarget false, so the descent stops at any locked child below.
        if (!locked || isTarget) {
            // Nodes in restricted keep their values unwritten, but their children are still
            // visited.
            if (!restricted.contains(this)) {
                writeValues();
            }

            for (HookTarget child : children) {
                child.refreshDeep(false, restricted);

                if (needsLayout) {
                    break;
                }
            }
        }
    }

    void writeValues() {
        // An empty ignore set means no stored value is skipped.
        applyValuesFor(Collections.<MethodRef>emptySet());
    }

    @SneakyThrows
    private void applyValuesFor(Collection<MethodRef> ignore) {
        dispatcher.beginWrite();

        View view = viewRef.get();
        if (view == null) {
            // View has been destroyed, abort
            return;
        }

        // The previous flag is saved and then restored in finally. Nested writes therefore keep
        // the flag set until the outermost write ends, and the early return for empty values still
        // restores it.
        boolean wasUpdating = updating;
        updating = true;

        try {
            if (values.isEmpty()) {
                return;
            }

            boolean needsLayout = ViewAgentRegistry.instanceCounting != 0;
            for (Map.Entry<MethodRef<?, ?, ?>, Object> v : values.entrySet()) {
                MethodRef ref = v.getKey();
                if (ignore.contains(ref) && !needsLayout) {
                    continue;
                }

                boolean isSame = false;

                try {
                    // The current view value is read, and the stored value is written only when
                    // the two differ; for example, a stored 5 against a read 5 causes no write. If
                    // the read throws, isSame stays false and the value is written anyway.
                    isSame = JsonUtil.jsonEquals(ref.read(view), v.getValue());
                } catch (BindingException binding) {
                    ApptimizeLog.warningWithThrowable(TAG, STRINGS[0] + ref.getName(), binding);
                } catch (JSONException je) {
                    ApptimizeLog.warningWithThrowable(TAG, STRINGS[1] + ref.getName(), je);
                }

                if (!isSame) {
                    ref.write(view, v.getValue());
                }

                if (needsLayout) {
                    break;
                }
            }
        } finally {
            updating = wasUpdating;
        }
    }

    private void scheduleValue(MethodRef<?, ?, ?> ref) {
        // Callers must be on the main thread; any other thread gets an IllegalStateException.
        if (!AppEnvironment.isOnMainThread()) {
            throw new IllegalStateException(STRINGS[5]);
        }

        // Only references that have a stored value are scheduled.
        if (!values.containsKey(ref)) {
            return;
        }

        final View view = viewRef.get();
        if (view == null) {
            // View has been destroyed, abort
            return;
        }

        dispatcher.post(new ViewTask(this, ref, view));
    }

    private void notifyLayout() {
        final View view = viewRef.get();
        if (view == null) {
            // View has been destroyed, abort
            return;
        }

        // A new LayoutListener is added on each state change that applyState processes.
        dispatcher.addLayoutListener(view, new LayoutListener(this, view));
    }

    @Override
    public void onMethodHooked(MethodRef<?, ?, ?> ref, Method method) {
        if (updating || pendingKeys.contains(ref)) {
            return;
        }

        try {
            pendingKeys.add(ref);

            // Recording happens only when the debug flag is set.
            if (DebugConfig.debug) {
                Recorder.record(ref, method);
            }

            // The value is scheduled before the state is recomputed; finally removes the reference
            // even if either step throws.
            scheduleValue(ref);
            onEnd();
        } finally {
            pendingKeys.remove(ref);
        }
    }

    /**
     * @return A reference instance for this view
     */
    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    @Override
    public void onReset() {
        boolean needsLayout = ViewAgentRegistry.instanceCounting != 0;
        for (Binding t : bindings) {
            // Reports participation for each cached binding whose key equals one fixed name;
            // onSuspend below does the same for another name.
            if (t.getKey().equals(STRINGS[2])) {
                participationReporter.participate(t.getLocalId());
            }

            if (needsLayout) {
                break;
            }
        }
    }

    @Override
    public void onSuspend() {
        boolean needsLayout = ViewAgentRegistry.instanceCounting != 0;
        for (Binding t : bindings) {
            if (t.getKey().equals(STRINGS[4])) {
                participationReporter.participate(t.getLocalId());
            }

            if (needsLayout) {
                break;
            }
        }
    }
}
