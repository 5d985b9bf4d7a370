package com.apptimize;

import android.os.Message;

class MessageHandlerTask extends BaseTask {
    final Message val$msg;
    final LooperMessageHandler this$1;

    MessageHandlerTask(LooperMessageHandler owner, Message message) {
        this$1 = owner;
        val$msg = message;
    }

    @Override
    public void run() {
        int flag = rc.l;
        switch (val$msg.what) {
            case 1:
                this$1.messageHandler.onInvalidate(val$msg);
                if (flag == 0) {
                    return;
                }
            case 2:
                this$1.messageHandler.onEvent(val$msg);
                if (flag == 0) {
                    return;
                }
            case 4:
                this$1.messageHandler.onRegistered();
                if (flag == 0) {
                    return;
                }
            case 3:
                if (this$1.messageHandler.tokenCallback == null) {
                    return;
                }
                if (val$msg.arg1 != 0) {
                    this$1.messageHandler.tokenCallback.onGranted();
                    if (flag == 0) {
                        return;
                    }
                }
                this$1.messageHandler.tokenCallback.onDenied();
                if (flag == 0) {
                    return;
                }
            case 5:
                this$1.messageHandler.paused = true;
                Apptimize.disable();
                if (flag == 0) {
                    return;
                }
                break;
            default:
                LooperMessageHandler._access$801(this$1, val$msg);
                return;
        }
        LooperMessageHandler._access$801(this$1, val$msg);
    }
}
