package com.apptimize;

import java.util.List;

class NotifyProcessedTask extends BaseTask {
    final ExperimentManager this$0;
    final List<Apptimize.OnExperimentsProcessedListener> val$listeners;

    NotifyProcessedTask(ExperimentManager owner, List<Apptimize.OnExperimentsProcessedListener> listeners) {
        this$0 = owner;
        val$listeners = listeners;
    }

    @Override
    public void run() {
        for (Apptimize.OnExperimentsProcessedListener listener : val$listeners) {
            listener.onExperimentsProcessed();
        }
    }
}
