/*
 * Each global-layout callback runs this task through InvocationProxy, so a fault is logged rather
 * than thrown into the view system. The task rebuilds the node's binding-to-value map from its
 * attribute records and writes the values to the view.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a node's changed values to its view, and again after each layout, so the app's own
 * updates do not undo them.
 */
class LayoutListener extends BaseTask implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewNodeImpl node;
    final View view;

    LayoutListener(ViewNodeImpl node, View view) {
        this.node = node;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        InvocationProxy.execute(ActivityScheduler.TAG, this);
    }

    @Override
    public void run() {
        // A fresh map on each pass, so attributes whose binding no longer resolves on this view
        // are dropped instead of kept from an earlier pass.
        Map<MethodRef<?, ?, ?>, Object> values = new HashMap<MethodRef<?, ?, ?>, Object>();
        for (VersionedRecord record : node.state.getRecords()) {
            if (!(record instanceof AttributeRecord)) {
                continue;
            }
            AttributeRecord attribute = (AttributeRecord) record;
            // An attribute with no binding on this view is skipped.
            MethodRef<?, ?, ?> ref = node.serializer.findBinding(view, attribute.getKey());
            if (ref != null) {
                values.put(ref, attribute.getValue());
            }
        }
        node.values = values;
        node.writeValues();
    }
}
