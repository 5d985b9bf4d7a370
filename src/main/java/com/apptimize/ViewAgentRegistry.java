/*
 * Keeps one hook callback agent per view, choosing the agent kind from the view's type, and gives
 * those agents access to shared collaborators through getters. trackView reuses an existing agent
 * by passing it the new target and index. trackListItem keeps an existing agent only if it is a
 * ListItemNode and otherwise replaces it. Views are weak map keys, and both map accessors lock the
 * registry.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewAgentRegistry {
    // Stored XOR-encoded and decoded once when the class is loaded.
    private static final String[] strings = {
            decode(""), decode("")
    };

    private static final String logTag = ViewAgentRegistry.class.getSimpleName();

    private final Map<View, HookCallbacks> viewAgents;
    private final ViewBindingRegistry bindings;
    private final ActivityScheduler scheduler;
    private final ActionQueue participationReporter;
    private final AdapterViewAgent adapterViewAgent;
    private final ViewGroupAgent viewGroupAgent;
    private final TextViewAgent textViewAgent;
    private final ViewAgentFactory viewAgent;
    private final FragmentAgent fragmentAgent;
    private final ApptimizeInstance eventSink;
    /**
     * trackView reads this as a mode flag; the constructor raises it by one only when
     * FlowControl.state is non-zero.
     */
    public static int instanceCounting;

    /**
     * The sub-agents are built here around this registry, the event distributor or both.
     */
    public ViewAgentRegistry(ClassLoader classLoader, ViewBindingRegistry tracker, ActivityScheduler scheduler, ActionQueue participationReporter, ApptimizeInstance eventDistributor) {
        int state = instanceCounting;
        this.viewAgents = new WeakHashMap<>();
        this.bindings = tracker;
        this.scheduler = scheduler;
        this.participationReporter = participationReporter;
        this.adapterViewAgent = new AdapterViewAgent(this, eventDistributor);
        this.viewGroupAgent = new ViewGroupAgent(eventDistributor);
        this.textViewAgent = new TextViewAgent(this);
        this.viewAgent = new ViewAgentFactory(this);
        this.fragmentAgent = new FragmentAgent(this, classLoader, eventDistributor);
        this.eventSink = eventDistributor;
        if (FlowControl.state != 0) {
            state++;
            instanceCounting = state;
        }
    }

    /**
     * Same index-keyed XOR as in the HTTP client, with keys 125, 80, 21, 65, 38 for index % 5 = 0
     * to 4; index 5 wraps back to 125.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Looks the class up by name on every call and reports false only for its instances. If the
     * class is absent, a warning is logged and every view counts as trackable.
     */
    public boolean isTrackable(View view) {

        try {
            Class targetClass = Class.forName(strings[0]);
            return !targetClass.isInstance(view);
        } catch (ClassNotFoundException e) {
            ApptimizeLog.warningWithThrowable(logTag, strings[1], e);
            return true;
        }
    }

    public HookCallbacks trackView(View view, HookTarget hookTarget, Integer index) {
        int state = instanceCounting;
        // The fragment agent sees every view, even one that already has an agent.
        this.fragmentAgent.register(view);
        HookCallbacks hookCallbacks = this.getAgent(view);
        if (hookCallbacks == null) {
            HookCallbacks agent;
            // With instanceCounting at zero the first match wins, checked as adapter view,
            // supported view group, fragment view, then plain view. Otherwise the checks fall
            // through and a ViewNodeImpl is stored, though an adapter view is still attached.
            if (view instanceof AdapterView) {
                agent = new AdapterViewNode((AdapterView)view, hookTarget, index, this);
                this.adapterViewAgent.attach((AdapterView)view, (AdapterViewNode)agent);
                if (state == 0) {
                    this.putAgent(view, agent);
                    // onInit runs after putAgent, so getAgent already finds the node during its
                    // own initialisation.
                    agent.onInit();
                    return agent;
                }
            }

            if (ViewGroupAgent.isSupportedViewGroup(view)) {
                agent = new ViewGroupNode((ViewGroup)view, hookTarget, index, this);
                if (state == 0) {
                    this.putAgent(view, agent);
                    agent.onInit();
                    return agent;
                }
            }

            if (FragmentAgent.isFragmentView(view)) {
                agent = new FragmentHostNode(view, hookTarget, index, this);
                if (state == 0) {
                    this.putAgent(view, agent);
                    agent.onInit();
                    return agent;
                }
            }

            agent = new ViewNodeImpl(view, hookTarget, index, this);
            this.putAgent(view, agent);
            agent.onInit();
            return agent;
        } else {
            // A repeat call builds nothing; the existing agent just receives the new target and
            // index.
            hookCallbacks.onEvent(hookTarget, index);
            return hookCallbacks;
        }
    }

    public HookCallbacks trackListItem(View view, HookTarget hookTarget, Integer index) {
        HookCallbacks hookCallbacks = this.getAgent(view);
        // The existing node gets a null index in onEvent and the new index through updatePosition.
        if (hookCallbacks != null && hookCallbacks instanceof ListItemNode) {
            hookCallbacks.onEvent(hookTarget, null);
            ((ListItemNode)hookCallbacks).updatePosition(index);
            return hookCallbacks;
        } else {
            // A container tracked as a list item is logged as an event but still gets a
            // ListItemNode, replacing any agent it had.
            if (view instanceof AdapterView || ViewGroupAgent.isSupportedViewGroup(view)) {
                this.eventSink.getEventLog().trackEvent(EventType.LIST_ITEM_ON_CONTAINER);
            }

            hookCallbacks = new ListItemNode(view, hookTarget, index, this);
            this.putAgent(view, hookCallbacks);
            hookCallbacks.onInit();
            return hookCallbacks;
        }
    }

    /**
     * Both accessors lock the registry because WeakHashMap is not thread-safe.
     */
    public synchronized void putAgent(View view, HookCallbacks agent) {
        this.viewAgents.put(view, agent);
    }

    public synchronized HookCallbacks getAgent(View view) {
        return this.viewAgents.get(view);
    }

    /**
     * Nodes are built with this registry and reach the shared collaborators through these getters.
     */
    public ViewBindingRegistry getBindings() {
        return this.bindings;
    }

    public ActivityScheduler getScheduler() {
        return this.scheduler;
    }

    public ActionQueue getParticipationReporter() {
        return this.participationReporter;
    }

    public FragmentAgent getFragmentAgent() {
        return this.fragmentAgent;
    }
}
