package com.apptimize;

import java.util.Iterator;

class ListenerDispatchTask extends BaseTask {
    final StartListenerTask this$1;

    ListenerDispatchTask(StartListenerTask owner) {
        this$1 = owner;
    }

    @Override
    public void run() {
        int flag = k4.d;
        for (Iterator iterator = this$1.this$0.listeners.iterator(); iterator.hasNext();) {
            Listener item = (Listener) iterator.next();
            item.onStateProcessed();
            if (flag != 0) {
                break;
            }
        }
    }
}
