/*
 * Defines the hub's Handler. It wraps each incoming message in a MessageRouterTask that calls the
 * matching ProcessSyncManager method, so routing runs on the looper given to the constructor.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The hub's Handler on its own looper: runs each message from the other processes through MessageRouterTask.
 */
class MessageRouterBase extends Handler {
    final ProcessSyncManager owner;

    MessageRouterBase(ProcessSyncManager owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        // The task runs through InvocationProxy.runSafely under ProcessSyncManager's tag, rather
        // than being routed directly.
        InvocationProxy.runSafely(ProcessSyncManager.TAG, new MessageRouterTask(this, message));
    }

    void dispatchToSuper(Message message) {
        // Falls through to Handler's own handleMessage, which does nothing by default.
        super.handleMessage(message);
    }
}
