/*
 * Tells each listener that experiments have been processed, on whatever thread runs this task.
 */
package com.apptimize;

import java.util.List;

class NotifyProcessedTask extends BaseTask {
    final ExperimentManager owner;
    final List<Apptimize.OnExperimentsProcessedListener> listeners;

    NotifyProcessedTask(ExperimentManager owner, List<Apptimize.OnExperimentsProcessedListener> listeners) {
        this.owner = owner;
        this.listeners = listeners;
    }

    @Override
    public void run() {
        // Listeners are called in list order. One that throws stops the rest from being called.
        for (Apptimize.OnExperimentsProcessedListener listener : listeners) {
            listener.onExperimentsProcessed();
        }
    }
}
