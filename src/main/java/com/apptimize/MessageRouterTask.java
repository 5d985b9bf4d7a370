package com.apptimize;

import android.os.Message;

class MessageRouterTask extends BaseTask {
    final Message val$msg;
    final MessageRouterBase this$1;

    MessageRouterTask(MessageRouterBase owner, Message message) {
        this$1 = owner;
        val$msg = message;
    }

    @Override
    public void run() {
        int flag = rc.l;
        switch (val$msg.what) {
            case 1:
                this$1.this$0.handleRegister(val$msg);
                if (flag == 0) {
                    return;
                }
            case 2:
                this$1.this$0.onEventReceived(val$msg);
                if (flag == 0) {
                    return;
                }
            case 3:
                this$1.this$0.broadcastAndCache(val$msg);
                if (flag == 0) {
                    return;
                }
            case 4:
                this$1.this$0.handleRequestToken(val$msg);
                if (flag == 0) {
                    return;
                }
            case 5:
                this$1.this$0.handleReleaseToken(val$msg);
                if (flag == 0) {
                    return;
                }
            case 6:
                this$1.this$0.pauseAll();
                if (flag == 0) {
                    return;
                }
                break;
        }
        MessageRouterBase._access$401(this$1, val$msg);
    }
}
