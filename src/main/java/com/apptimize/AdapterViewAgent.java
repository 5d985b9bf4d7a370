/*
 * Keeps a weak map from adapter views to their nodes and registers itself as a scroll listener
 * once per live ViewTreeObserver. On any scroll in any watched tree it tells every known node, and
 * each node then checks whether its own visible items moved. Entries drop out on their own once a
 * view or an observer is collected.
 */
package com.apptimize;

import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches tracked adapter views scroll, so the list items that come into sight are tracked.
 */
class AdapterViewAgent implements ViewTreeObserver.OnScrollChangedListener {
    final ViewAgentRegistry registry;
    final ApptimizeInstance instance;
    private final Map<AdapterView<?>, AdapterViewNode> nodes = new WeakHashMap<AdapterView<?>, AdapterViewNode>();
    /**
     * Used as a weak set, so each observer gets this listener at most once; an observer that is
     * not alive gets no listener.
     */
    private final Map<ViewTreeObserver, Boolean> observers = new WeakHashMap<ViewTreeObserver, Boolean>();

    AdapterViewAgent(ViewAgentRegistry registry, ApptimizeInstance instance) {
        this.registry = registry;
        this.instance = instance;
    }

    synchronized void attach(AdapterView<?> view, AdapterViewNode node) {
        nodes.put(view, node);
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive() && !observers.containsKey(observer)) {
            observers.put(observer, Boolean.TRUE);
            observer.addOnScrollChangedListener(this);
        }
    }

    @Override
    public void onScrollChanged() {
        List<AdapterViewNode> current;
        synchronized (this) {
            // Copies the nodes under the lock and calls them outside it, so a node's onScrolled
            // can attach new views without a concurrent-modification error.
            current = new ArrayList<AdapterViewNode>(nodes.values());
        }
        for (AdapterViewNode node : current) {
            node.onScrolled();
        }
    }
}
