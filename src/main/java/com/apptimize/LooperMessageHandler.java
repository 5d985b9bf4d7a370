/*
 * Android Handler bound to a given looper that runs each message through InvocationProxy.runSafely
 * as a MessageHandlerTask; dispatchToSuper lets that task reach the base Handler's default
 * handling.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LooperMessageHandler extends Handler {
    final MessageHandler messageHandler;

    LooperMessageHandler(MessageHandler messageHandler, Looper looper) {
        super(looper);
        this.messageHandler = messageHandler;
    }

    @Override
    public void handleMessage(Message message) {
        InvocationProxy.runSafely(MessageHandler.logTag, new MessageHandlerTask(this, message));
    }

    void dispatchToSuper(Message message) {
        super.handleMessage(message);
    }
}
