/*
 * Runs one named test on the SDK core and yields the RuntimeException that runTest returns. The
 * callback stores that result in an AtomicReference, and get() returns whatever it holds once
 * runWithInstance returns.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class TestRunnerTask extends ValueProvider<RuntimeException> {
  final ApptimizeTest test;
  final String testName;
  final ApptimizeOptions options;

  TestRunnerTask(ApptimizeTest test, String testName, ApptimizeOptions options) {
    this.test = test;
    this.testName = testName;
    this.options = options;
  }

  @Override
  public RuntimeException get() {
    final AtomicReference<RuntimeException> exception = new AtomicReference<RuntimeException>();
    ServiceBase.runWithInstance(new Callback<SdkCore>() {
      @Override
      public void onComplete(SdkCore inst) {
        exception.set(inst.runTest(testName, test));
      }

      @Override
      public void onError(Exception exception) {
      }
    });
    return exception.get();
  }
}
