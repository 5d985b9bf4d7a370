/*
 * Task that calls the listener's onTestRun with the test info, turning the stored firstRun flag
 * into IsFirstTestRun.YES or NO.
 */
package com.apptimize;

class TestRunNotifier extends BaseTask {
    final boolean firstRun;
    final ApptimizeTestInfo testInfo;
    final Apptimize.OnTestRunListener listener;
    final ExperimentManager owner;

    TestRunNotifier(ExperimentManager owner, Apptimize.OnTestRunListener onTestRunListener, ApptimizeTestInfo apptimizeTestInfo, boolean firstRun) {
        this.owner = owner;
        this.listener = onTestRunListener;
        testInfo = apptimizeTestInfo;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        listener.onTestRun(testInfo, firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO);
    }
}
