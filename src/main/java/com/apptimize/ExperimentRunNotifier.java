package com.apptimize;

class ExperimentRunNotifier extends BaseTask {
    final TestRecord val$abVariant;
    final boolean val$firstRun;
    final Apptimize.OnExperimentRunListener val$onExperimentRunListenerCopy;
    final ExperimentManager this$0;

    ExperimentRunNotifier(ExperimentManager owner, Apptimize.OnExperimentRunListener onExperimentRunListener, TestRecord variant, boolean firstRun) {
        this$0 = owner;
        val$onExperimentRunListenerCopy = onExperimentRunListener;
        val$abVariant = variant;
        val$firstRun = firstRun;
    }

    @Override
    public void run() {
        val$onExperimentRunListenerCopy.onExperimentRun(val$abVariant.getName(), val$abVariant.getVariantName(), val$firstRun);
    }
}
