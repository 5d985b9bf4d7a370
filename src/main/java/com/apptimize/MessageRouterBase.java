package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The hub's Handler on its own looper: runs each message from the other processes through MessageRouterTask.
 */
class MessageRouterBase extends Handler {
    final ProcessSyncManager this$0;

    MessageRouterBase(ProcessSyncManager owner, Looper looper) {
        super(looper);
        this.this$0 = owner;
    }

    @Override
    public void handleMessage(Message message) {
        InvocationProxy.runSafely(ProcessSyncManager.TAG, new MessageRouterTask(this, message));
    }

    static void _access$401(MessageRouterBase router, Message message) {
        router.dispatchToSuper(message);
    }

    private void dispatchToSuper(Message message) {
        super.handleMessage(message);
    }
}
