/*
 * Gives each test a freshly set-up SDK by nulling the statics of the facade and ServiceBase, then
 * calling Apptimize.setup with the Robolectric application and a fixed app key, and returning the
 * SdkCore that setup stored.
 */
package com.apptimize;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

/** Sets the SDK up afresh for a test: the facade's statics live as long as the test JVM. */
final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /**
     * Every static is cleared before setup, so no object built for an earlier test is reused. The
     * core is read from ServiceBase.core after setup, and callers assert that it is not null.
     */
    static SdkCore setUp(ApptimizeOptions options) {
        Apptimize.instance = null;
        Apptimize.crashGuard = null;
        Apptimize.experimentManager = null;
        Apptimize.experimentRunListener = null;
        Apptimize.testEnrollmentListener = null;
        ServiceBase.core = null;
        Context context = RuntimeEnvironment.getApplication();
        Apptimize.setup(context, "test-app-key", options);
        return ServiceBase.core;
    }
}
