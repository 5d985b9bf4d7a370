package com.apptimize;

class f7 extends BaseTask {
    final boolean val$firstRun;
    final ApptimizeTestInfo val$testInfo;
    final Apptimize.OnTestRunListener val$onTestRunListenerCopy;
    final mq this$0;

    f7(mq owner, Apptimize.OnTestRunListener onTestRunListener, ApptimizeTestInfo apptimizeTestInfo, boolean firstRun) {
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
