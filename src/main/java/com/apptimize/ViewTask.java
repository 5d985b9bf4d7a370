/*
 * Writes a node's stored value for one property back onto the view, with the node's updating flag
 * set during the write and restored after it.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

/**
 * Writes a node's changed value back after the app itself set the property.
 */
class ViewTask extends BaseTask {
    final ViewNodeImpl node;
    final MethodRef<?, ?, ?> ref;
    final View view;

    ViewTask(ViewNodeImpl node, MethodRef<?, ?, ?> ref, View view) {
        this.node = node;
        this.ref = ref;
        this.view = view;
    }

    @Override
    public void run() {
        // Does nothing if the node holds no value for this property.
        if (!node.values.containsKey(ref)) {
            return;
        }
        // The previous flag is restored, not cleared, so a write nested inside another update
        // leaves the flag set.
        boolean wasUpdating = node.updating;
        node.updating = true;
        try {
            ref.write(view, node.values.get(ref));
        } catch (JSONException e) {
            ApptimizeLog.warningWithThrowable(ViewNodeImpl.TAG, ref.getName(), e);
        } catch (BindingException e) {
            ApptimizeLog.warningWithThrowable(ViewNodeImpl.TAG, ref.getName(), e);
        } finally {
            node.updating = wasUpdating;
        }
    }
}
