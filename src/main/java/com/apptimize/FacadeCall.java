/*
 * Base for facade calls delivered as callbacks on the SDK core; subclasses supply the work and
 * share the error path here.
 */
package com.apptimize;

/** A facade call handed to the running SDK on its thread; before setup it only warns. */
abstract class FacadeCall implements Callback<SdkCore> {
    /**
     * Name put in front of the warning, e.g. a call named track logs "track: the SDK is not set
     * up".
     */
    final String call;

    FacadeCall(String call) {
        this.call = call;
    }

    @Override
    public void onError(Exception exception) {
        ApptimizeLog.warningForced(Apptimize.logTag, this.call + ": the SDK is not set up");
    }
}
