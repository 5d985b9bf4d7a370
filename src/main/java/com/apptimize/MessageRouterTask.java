/*
 * Routes one message from a client process by its code to the ProcessSyncManager method for it. It
 * runs on the hub's looper, and any code it does not recognise falls through to the Handler
 * default.
 */
package com.apptimize;

import android.os.Message;

class MessageRouterTask extends BaseTask {
    final Message msg;
    final MessageRouterBase owner;

    MessageRouterTask(MessageRouterBase owner, Message message) {
        this.owner = owner;
        msg = message;
    }

    @Override
    public void run() {
        switch (msg.what) {
            // Registration carries the client's pid in its data bundle.
            case MessageHandler.MSG_REGISTER:
                owner.owner.handleRegister(msg);
                return;
            case ProcessContext.MSG_EVENT:
                owner.owner.onEventReceived(msg);
                return;
            // Code 3 is relayed to all processes, and it is also cached.
            case 3:
                owner.owner.broadcastAndCache(msg);
                return;
            case MessageHandler.MSG_REQUEST_TOKEN:
                owner.owner.handleRequestToken(msg);
                return;
            case MessageHandler.MSG_RELEASE_TOKEN:
                owner.owner.handleReleaseToken(msg);
                return;
            // Code 6 pauses every process.
            case 6:
                owner.owner.pauseAll();
                return;
        }
        // Other codes fall through to the Handler default.
        owner.dispatchToSuper(msg);
    }
}
