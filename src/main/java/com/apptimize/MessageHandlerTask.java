/*
 * Handles one reply from the hub on MessageHandler's reply looper and calls the matching
 * MessageHandler method. Codes it does not recognise go to the Handler's default handling through
 * dispatchToSuper.
 */
package com.apptimize;

import android.os.Message;

class MessageHandlerTask extends BaseTask {
    final Message msg;
    final LooperMessageHandler owner;

    MessageHandlerTask(LooperMessageHandler owner, Message message) {
        this.owner = owner;
        msg = message;
    }

    @Override
    public void run() {
        switch (msg.what) {
            case 1:
                owner.messageHandler.onInvalidate(msg);
                return;
            case ProcessContext.MSG_EVENT:
                owner.messageHandler.onEvent(msg);
                return;
            case 4:
                owner.messageHandler.onRegistered();
                return;
            case 3:
                // A token answer that arrives when no callback is pending is dropped.
                if (owner.messageHandler.tokenCallback == null) {
                    return;
                }
                // A non-zero arg1 means the token was granted; zero means it was denied.
                if (msg.arg1 != 0) {
                    owner.messageHandler.tokenCallback.onGranted();
                    return;
                }
                owner.messageHandler.tokenCallback.onDenied();
                return;
            case 5:
                // The pause is recorded in the flag before the SDK is disabled in this process.
                owner.messageHandler.paused = true;
                Apptimize.disable();
                return;
        }
        owner.dispatchToSuper(msg);
    }
}
