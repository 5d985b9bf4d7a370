package com.apptimize;

class f1 extends BaseTask {
    final bi val$abVariant;
    final boolean val$firstRun;
    final Apptimize.OnExperimentRunListener val$onExperimentRunListenerCopy;
    final mq this$0;

    f1(mq owner, Apptimize.OnExperimentRunListener onExperimentRunListener, bi variant, boolean firstRun) {
        this$0 = owner;
        val$onExperimentRunListenerCopy = onExperimentRunListener;
        val$abVariant = variant;
        val$firstRun = firstRun;
    }

    @Override
    public void run() {
        val$onExperimentRunListenerCopy.onExperimentRun(val$abVariant.h(), val$abVariant.g(), val$firstRun);
    }
}
