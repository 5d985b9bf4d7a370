/*
 * Turns enrollment changes of a test into ExperimentManager notifications; an unenrollment is
 * always reported with the reason VARIANT_CHANGED.
 */
package com.apptimize;

class TransitionCallback {
    final ExperimentManager owner;

    TransitionCallback(ExperimentManager owner) {
        this.owner = owner;
    }

    void onEnrolled(TestRecord record) {
        ExperimentManager.runNotifyEnrolled(owner, record);
    }

    void onUnenrolled(TestRecord record) {
        ExperimentManager.runNotifyUnenrolled(owner, record, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
    }
}
