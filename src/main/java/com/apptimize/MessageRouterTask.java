package com.apptimize;

import android.os.Message;

class MessageRouterTask extends BaseTask {
    final Message msg;
    final SyncHubHandler owner;

    MessageRouterTask(SyncHubHandler owner, Message message) {
        this.owner = owner;
        msg = message;
    }

    @Override
    public void run() {
        switch (msg.what) {
            case 1:
                owner.owner.handleRegister(msg);
                return;
            case 2:
                owner.owner.onEventReceived(msg);
                return;
            case 3:
                owner.owner.broadcastAndCache(msg);
                return;
            case 4:
                owner.owner.handleRequestToken(msg);
                return;
            case 5:
                owner.owner.handleReleaseToken(msg);
                return;
            case 6:
                owner.owner.pauseAll();
                return;
        }
        owner.dispatchToSuper(msg);
    }
}
