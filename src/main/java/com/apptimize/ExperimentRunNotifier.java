/*
 * A task that, when run, tells the listener the test's name, its variant name and whether this is
 * the first run, all as captured at construction.
 */
package com.apptimize;

class ExperimentRunNotifier extends BaseTask {
    final TestRecord test;
    final boolean firstRun;
    final Apptimize.OnExperimentRunListener listener;
    final ExperimentManager owner;

    ExperimentRunNotifier(ExperimentManager owner, Apptimize.OnExperimentRunListener onExperimentRunListener, TestRecord variant, boolean firstRun) {
        this.owner = owner;
        this.listener = onExperimentRunListener;
        this.test = variant;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        listener.onExperimentRun(test.getName(), test.getVariantName(), firstRun);
    }
}
