/*
 * Checks that a setup which finds the crash guard's markers disables the SDK, refuses calls and
 * logs why at verbose level. logged scans Robolectric's captured log for an entry of the given
 * priority whose message contains the given substring.
 */
package com.apptimize;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuardTest {
    private static boolean logged(int type, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Null messages are skipped, so contains is never called on null.
            if (item.type == type && item.msg != null && item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The crash guard's markers of the last launch are found, so the setup comes up disabled and a call it refuses
     * says why (the device's id is on its list). The markers' names are hidden ("") and resolve to the app's cache
     * directory, which is always there: every setup finds them.
     */
    @Test
    public void aSetupThatFindsTheGuardsMarkersComesUpDisabledAndSaysWhy() {
        SdkTestSupport.setUp(new ApptimizeOptions());
        Apptimize.setLogLevel(ApptimizeOptions.LogLevel.VERBOSE);
        // Clears the logs written during setup, so only what follows the refused call can match.
        ShadowLog.clear();
        Apptimize.setOnExperimentRunListener(new Apptimize.OnExperimentRunListener() {
            @Override
            public void onExperimentRun(String experimentName, String variantName, boolean firstRun) {
            }
        });
        // runs on the SDK's thread after the listener's task
        assertFalse(Apptimize.isEnabled());
        // The refused call left the listener unset.
        assertNull(Apptimize.experimentRunListener);
        // The verbose explanation includes the device's user id.
        assertTrue(logged(Log.VERBOSE, FileUtils.getUserId()));
    }
}
