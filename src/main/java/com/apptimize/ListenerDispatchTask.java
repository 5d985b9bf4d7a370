/*
 * Calls onStateProcessed on every listener held by the StartListenerTask's owner, in iteration
 * order. A listener that throws ends the loop.
 */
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
            Listener item = (Listener) iterator.next();
            item.onStateProcessed();
        }
    }
}
