package com.apptimize;

import java.util.Iterator;

class StartCallbackRunTask extends BaseTask {
    final StartNotifyTask owner;

    StartCallbackRunTask(StartNotifyTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        for (Iterator iterator = owner.owner.startCallbacks.iterator(); iterator.hasNext();) {
            StartCallback item = (StartCallback) iterator.next();
            item.run();
        }
    }
}
