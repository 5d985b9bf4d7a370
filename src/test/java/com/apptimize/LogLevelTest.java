/*
 * Checks that the SDK's log level filters its own log calls: once the level is WARNING, an info
 * line must be missing from Robolectric's captured log while a warning line is present.
 */
package com.apptimize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogLevelTest {
    /**
     * Searches every line Robolectric captured for the text as a substring, skipping entries whose
     * message is null.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void messagesBelowTheChosenLevelAreNotPrinted() {
        // Clearing first stops lines captured earlier from satisfying or spoiling the checks
        // below.
        ShadowLog.clear();
        Apptimize.setLogLevel(ApptimizeOptions.LogLevel.WARNING);
        // The Forced variants are still expected to obey the chosen level, as the assertions show.
        ApptimizeLog.infoForced("test", "an info line");
        ApptimizeLog.warningForced("test", "a warning line");
        assertFalse(logged("an info line"));
        assertTrue(logged("a warning line"));
    }
}
