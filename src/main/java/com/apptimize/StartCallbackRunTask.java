package com.apptimize;

import java.util.Iterator;

class StartCallbackRunTask extends BaseTask {
    final StartNotifyTask this$1;

    StartCallbackRunTask(StartNotifyTask owner) {
        this$1 = owner;
    }

    @Override
    public void run() {
        int flag = k4.d;
        for (Iterator iterator = this$1.this$0.startCallbacks.iterator(); iterator.hasNext();) {
            StartCallback item = (StartCallback) iterator.next();
            item.run();
            if (flag != 0) {
                break;
            }
        }
    }
}
