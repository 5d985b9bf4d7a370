/*
 * Holds an experiment-run listener and, when run, schedules a SetExperimentRunListenerTask that
 * reads the listener back from this object.
 */
package com.apptimize;

final class ExperimentRunListenerTask extends BaseTask {
    final Apptimize.OnExperimentRunListener listener;
    
    ExperimentRunListenerTask(Apptimize.OnExperimentRunListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ServiceBase.execute(new SetExperimentRunListenerTask(this));
    }
}
