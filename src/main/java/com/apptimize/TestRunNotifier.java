package com.apptimize;

class TestRunNotifier extends BaseTask {
    final boolean firstRun;
    final ApptimizeTestInfo testInfo;
    final Apptimize.OnTestRunListener onTestRunListenerCopy;
    final ExperimentManager owner;

    TestRunNotifier(ExperimentManager owner, Apptimize.OnTestRunListener onTestRunListener, ApptimizeTestInfo apptimizeTestInfo, boolean firstRun) {
        this.owner = owner;
        onTestRunListenerCopy = onTestRunListener;
        testInfo = apptimizeTestInfo;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        onTestRunListenerCopy.onTestRun(testInfo, firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO);
    }
}
