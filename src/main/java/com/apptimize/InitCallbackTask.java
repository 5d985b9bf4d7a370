package com.apptimize;

import java.util.Collections;

class InitCallbackTask extends BaseTask {
    final ExperimentManager this$0;

    InitCallbackTask(ExperimentManager owner) {
        this$0 = owner;
    }

    @Override
    public void run() {
        ExperimentManager.runRefreshState(this$0, Collections.emptyMap(), Collections.emptyMap());
    }
}
