package com.apptimize;

class TestRunNotifier extends BaseTask {
    final boolean val$firstRun;
    final ApptimizeTestInfo val$testInfo;
    final Apptimize.OnTestRunListener val$onTestRunListenerCopy;
    final ExperimentManager this$0;

    TestRunNotifier(ExperimentManager owner, Apptimize.OnTestRunListener onTestRunListener, ApptimizeTestInfo apptimizeTestInfo, boolean firstRun) {
        this$0 = owner;
        val$onTestRunListenerCopy = onTestRunListener;
        val$testInfo = apptimizeTestInfo;
        val$firstRun = firstRun;
    }

    @Override
    public void run() {
        val$onTestRunListenerCopy.onTestRun(val$testInfo, val$firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO);
    }
}
