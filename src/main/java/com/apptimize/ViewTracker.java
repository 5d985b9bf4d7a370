/*
 * Root of the tracked view tree. Change records arrive through apply, which bumps the version,
 * rebuilds the base ViewState and clears the cached root state. Targets arrive through the
 * listener: an activity becomes the root component, with its decor view as the root view, and each
 * fragment gets a SegmentSet computed from the same records. refresh then walks the activity's
 * tree and each fragment root so that every node recomputes its state. Shared fields are guarded
 * by the tracker's monitor, while tree walks run outside it.
 */
package com.apptimize;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Applies the visual changes of the running variants to the views of the current activity and of
 * its fragments: it is the root of the tracked view tree, hears which activity and fragments are
 * shown (through its TargetListener), and hands the changes down the tree on each update.
 */
public class ViewTracker implements HookTarget, ActivityTask {
    static final String TAG = ViewTracker.class.getSimpleName();
    private static final String IS_VISIBLE = "isVisible";

    final ExperimentManager variantStore;
    final ImageLoader images;
    final ViewTracker variantApplier;
    final ActivityScheduler mainThread;
    final FragmentAgent fragmentTracker;
    /**
     * Last known visibility of each fragment; weak keys let fragments that are gone be collected.
     */
    final Map<Object, Boolean> fragmentVisibility;
    /** Whether fragments get their changes only while they report themselves visible. */
    final boolean trackVisibility;

    private final ViewAgentRegistry registry;
    private final TargetListener listener;
    /**
     * Root view of each fragment seen by computeSegments, weakly keyed; refresh walks these again.
     */
    private final Map<Object, View> fragmentRoots;
    /**
     * The segment set already tracking each fragment root, so applySegments updates it instead of
     * tracking the root a second time.
     */
    private final Map<View, SegmentSet> segmentsByRoot;

    /**
     * Records from the last apply; empty until then.
     */
    private List<VersionedRecord> records;
    /**
     * State built from all records with nothing matched yet; rootState caches its step by
     * rootComponent and is cleared whenever either of them changes.
     */
    private ViewState state;
    private ViewState rootState;
    /**
     * Bumped by each apply and stamped on every state derived from that set of records.
     */
    private int version;
    /**
     * Null until an activity is executed; getState stays empty until then.
     */
    private ExperimentItem rootComponent;
    /**
     * Weak, so a finished activity's decor view can be collected; it starts empty.
     */
    private WeakReference<View> rootView;

    /**
     * @param scheduler       the main-thread scheduler, shared with the image loader and the dashboard capture
     * @param trackVisibility whether fragments get their changes only while they report themselves visible
     */
    ViewTracker(Context context, ExperimentManager experiments, ImageLoader images, ActivityScheduler scheduler,
                ApptimizeInstance instance, boolean trackVisibility) {
        this.variantStore = experiments;
        this.images = images;
        this.variantApplier = this;
        this.mainThread = scheduler;
        this.trackVisibility = trackVisibility;
        this.fragmentVisibility = new WeakHashMap<Object, Boolean>();
        this.fragmentRoots = new WeakHashMap<Object, View>();
        this.segmentsByRoot = new WeakHashMap<View, SegmentSet>();
        this.records = Collections.emptyList();
        this.state = ViewState.empty();
        this.rootView = new WeakReference<View>(null);

        ViewBindingRegistry bindings = new ViewBindingRegistry();
        this.registry = new ViewAgentRegistry(context.getClassLoader(), bindings, mainThread,
                new ActionQueue(experiments), instance);
        this.fragmentTracker = registry.getFragmentAgent();
        // One drawable session serves both image properties.
        ValueSupplier drawables = ValueSupplier.forRegistry(images.newSession());
        // Image properties have no getter, only a setter: setImageDrawable on ImageView and
        // setBackground on every View. Their DrawableAdapter flags differ.
        bindings.registerAndHook(new MethodRef<View, ViewComponent, JSONObject>(ViewAgentFactory.IMAGE,
                (Class<View>) (Class<?>) ImageView.class, null, "setImageDrawable", Drawable.class,
                ViewComponent.class, new DrawableAdapter(false), drawables));
        bindings.registerAndHook(new MethodRef<View, ViewComponent, JSONObject>(ViewAgentFactory.BACKGROUND,
                View.class, null, "setBackground", Drawable.class,
                ViewComponent.class, new DrawableAdapter(true), drawables));
        // Created last, because the listener receives this tracker.
        this.listener = new ViewEventListener(this);
    }

    /**
     * @return the listener that the activity and fragment lifecycle tells which targets are shown
     */
    public TargetListener getListener() {
        return listener;
    }

    ViewAgentRegistry getRegistry() {
        return registry;
    }

    /**
     * Takes the changes of the running variants, once their images are loaded; when
     * applyImmediately, shows them on the current screen at once.
     */
    public void update(boolean applyImmediately) {
        // The work is posted to the main-thread scheduler instead of being done on the caller's
        // thread.
        mainThread.post(new ApplyChangesTask(this, applyImmediately));
    }

    /**
     * Sets the change records of the given variants as the ones to show.
     */
    synchronized void apply(List<Reference> references) {
        List<VersionedRecord> list = Reference.toRecords(references);
        // For example, from version 3 the new records get version 4, and the cached root state
        // from version 3 is dropped.
        version++;
        records = list;
        state = ViewState.forRecords(list, version);
        // Forces getState to step the new state by the root component again.
        rootState = null;
    }

    // ---- targets: activities and fragments ----

    void handleActivityTarget(Object target, Activity activity) {
        // The scheduler's activity is set before this task, whose execute takes an Activity, is
        // scheduled.
        mainThread.setActivity(activity);
        mainThread.schedule(this);
    }

    /**
     * Tracks the view tree of the activity, with the activity as its root.
     */
    @Override
    public void execute(Activity activity) {
        // The root fields are swapped under the lock; refresh runs after the lock is released and
        // takes it only briefly for its own snapshot.
        synchronized (this) {
            rootComponent = TargetFactory.create(activity.getClass(), TargetFactory.ACTIVITY, null);
            rootView = new WeakReference<View>(activity.getWindow().getDecorView());
            // A new root component makes the cached state stale.
            rootState = null;
        }
        refresh();
    }

    void handleTarget(Object target) {
        // Any target notice leads to a full refresh on the scheduler.
        mainThread.post(new RefreshTask(this));
    }

    void bindView(Object fragment, View view, Integer position) {
        mainThread.post(new FragmentVisibilityTask(this, fragment, view, position));
    }

    void handleTargetChanged(Object fragment) {
        Boolean visible = isVisible(fragment);
        // An unknown visibility leaves the last recorded value in place.
        if (visible != null) {
            fragmentVisibility.put(fragment, visible);
        }
        View root = FragmentAgent.viewOf(fragment);
        // A fragment that has no view yet gets no task.
        if (root != null) {
            mainThread.post(new FragmentVisibilityTask(this, fragment, root, fragmentTracker.positionOf(fragment)));
        }
    }

    private static Boolean isVisible(Object fragment) {
        try {
            // Looked up by name through reflection, so any fragment class with a public
            // no-argument isVisible works; a failure or a non-Boolean result gives null.
            Method method = fragment.getClass().getMethod(IS_VISIBLE);
            Object result = method.invoke(fragment);
            return result instanceof Boolean ? (Boolean) result : null;
        } catch (Exception e) {
            ApptimizeLog.debugWithThrowable(TAG, fragment.getClass().getName(), e);
            return null;
        }
    }

    /**
     * @return the changes whose path starts at this fragment
     */
    synchronized SegmentSet computeSegments(Object fragment, View root, Integer position) {
        // The root is remembered so that refresh can walk this fragment again.
        fragmentRoots.put(fragment, root);
        ExperimentItem component = TargetFactory.create(fragment.getClass(), TargetFactory.FRAGMENT, position);
        // Starts from a fresh root state over all records and steps it by the fragment's
        // component, so only paths whose first element matches this fragment remain; the
        // activity's cached state is not used.
        ViewState fragmentState = ViewState.forRecords(records, version).computeState(component, null);
        return new SegmentSet(this, component, fragmentState, position, root);
    }

    /**
     * Hands the segment's changes to the fragment's views; null takes them away.
     */
    void applySegments(SegmentSet set, View root) {
        SegmentSet current;
        synchronized (this) {
            // The lookup and the put are separate locked steps, which keeps trackView and the
            // callbacks outside the lock.
            current = segmentsByRoot.get(root);
        }
        if (current == null) {
            // A removal for a root that was never tracked has nothing to undo.
            if (set == null) {
                return;
            }
            synchronized (this) {
                segmentsByRoot.put(root, set);
            }
            // First segment for this root: the root is tracked with the segment as its parent, at
            // the segment's position.
            HookCallbacks agent = registry.trackView(root, set, set.getPosition());
            // the fragment's root keeps the segment as its parent when the activity's tree is walked
            agent.onResume();
            return;
        }
        // Later calls, null included, update the existing set, and onEnd on the root's agent lets
        // the agent react to the change.
        current.update(set);
        HookCallbacks agent = registry.getAgent(root);
        if (agent != null) {
            agent.onEnd();
        }
    }

    synchronized void removeFragment(Object fragment, Integer position) {
        // Only forgets the fragment; segmentsByRoot keeps its entry for the root view.
        fragmentRoots.remove(fragment);
        fragmentVisibility.remove(fragment);
    }

    /**
     * Walks the view tree of the current activity and of its fragments again, and applies the changes.
     */
    void refresh() {
        View root;
        Map<Object, View> fragments;
        synchronized (this) {
            root = rootView.get();
            // Copied under the lock so that the walk below runs without it, unaffected by
            // fragments added meanwhile.
            fragments = new WeakHashMap<Object, View>(fragmentRoots);
        }
        if (root != null) {
            // The decor view is tracked with this tracker as its parent, at position 0.
            HookCallbacks agent = registry.trackView(root, this, 0);
            Set<HookTarget> nodes = new HashSet<HookTarget>();
            nodes.add(agent);
            // Every reachable node is collected first, then each is retried from a copy of the
            // set, so retries that change the tree do not disturb the loop.
            agent.collectListeners(nodes);
            for (HookTarget node : new ArrayList<HookTarget>(nodes)) {
                if (node instanceof HookCallbacks) {
                    ((HookCallbacks) node).onRetry();
                }
            }
        }
        for (Map.Entry<Object, View> fragment : fragments.entrySet()) {
            // Each fragment's task runs at once on the current thread instead of being posted.
            new FragmentVisibilityTask(this, fragment.getKey(), fragment.getValue(),
                    fragmentTracker.positionOf(fragment.getKey())).run();
        }
    }

    // ---- the root of the activity's view tree ----

    @Override
    public synchronized ViewState getState() {
        if (rootComponent == null) {
            // With no activity yet, the state is empty, so nothing is applied.
            return ViewState.empty();
        }
        if (rootState == null) {
            // Computed lazily once per apply or activity, then reused by every caller.
            rootState = state.computeState(rootComponent, null);
        }
        return rootState;
    }

    @Override
    public synchronized List<ExperimentItem> getTargets() {
        // A list built around the root component, which is null before any activity.
        return new RootComponentList(this, rootComponent);
    }

    private HookCallbacks rootAgent() {
        View root = rootView.get();
        // Null when the root view is gone or the registry has no agent for it.
        return root == null ? null : registry.getAgent(root);
    }

    @Override
    public JSONObject toJson() {
        HookCallbacks agent = rootAgent();
        // An empty object when there is no root agent.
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
            // The root agent and its own listeners are added, so this tracker stands in for the
            // activity's tree.
            set.add(agent);
            agent.collectListeners(set);
        }
    }
}
