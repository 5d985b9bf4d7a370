package com.apptimize;

class TransitionCallback {
    final ExperimentManager this$0;

    TransitionCallback(ExperimentManager owner) {
        this$0 = owner;
    }

    void onEnrolled(TestRecord record) {
        ExperimentManager.runNotifyEnrolled(this$0, record);
    }

    void onUnenrolled(TestRecord record) {
        ExperimentManager.runNotifyUnenrolled(this$0, record, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
    }
}
