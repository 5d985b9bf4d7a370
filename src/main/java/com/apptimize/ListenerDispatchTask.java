package com.apptimize;

import java.util.Iterator;

class ListenerDispatchTask extends BaseTask {
    final StartListenerTask owner;

    ListenerDispatchTask(StartListenerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        for (Iterator iterator = owner.owner.listeners.iterator(); iterator.hasNext();) {
            StateProcessedListener item = (StateProcessedListener) iterator.next();
            item.onStateProcessed();
        }
    }
}
