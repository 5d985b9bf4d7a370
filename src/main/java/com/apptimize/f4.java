package com.apptimize;

import android.os.Message;

class f4 extends BaseTask {
    final Message val$msg;
    final sn this$0;

    f4(sn owner, Message message) {
        this$0 = owner;
        val$msg = message;
    }

    @Override
    public void run() {
        sn.access$900(this$0, val$msg);
    }
}
