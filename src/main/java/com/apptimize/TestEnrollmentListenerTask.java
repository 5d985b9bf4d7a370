/*
 * Holds a test-enrollment listener and, when run, schedules a SetTestEnrollmentListenerTask that
 * reads the listener back from this object.
 */
package com.apptimize;

final class TestEnrollmentListenerTask extends BaseTask {
    final Apptimize.OnTestEnrollmentChangedListener listener;
    
    TestEnrollmentListenerTask(Apptimize.OnTestEnrollmentChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ServiceBase.execute(new SetTestEnrollmentListenerTask(this));
    }
}
