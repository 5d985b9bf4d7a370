package com.apptimize;

class ExperimentRunNotifier extends BaseTask {
    final TestRecord abVariant;
    final boolean firstRun;
    final Apptimize.OnExperimentRunListener onExperimentRunListenerCopy;
    final ExperimentManager owner;

    ExperimentRunNotifier(ExperimentManager owner, Apptimize.OnExperimentRunListener onExperimentRunListener, TestRecord variant, boolean firstRun) {
        this.owner = owner;
        onExperimentRunListenerCopy = onExperimentRunListener;
        abVariant = variant;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        onExperimentRunListenerCopy.onExperimentRun(abVariant.getName(), abVariant.getVariantName(), firstRun);
    }
}
