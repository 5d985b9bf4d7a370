/*
 * Covers SDK startup. A fresh setup fills the facade's statics and waits for metadata, and an
 * empty app key is refused with ApptimizeException. The PollingThread watchdog exits when
 * interrupted between rounds, and the debuggable manifest flag alone does not make
 * AppEnvironment.isDebuggable true.
 */
package com.apptimize;

import android.content.pm.ApplicationInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    @Test
    public void setupBuildsAndJoinsTheSdk() {
        SdkCore core = SdkTestSupport.setUp(new ApptimizeOptions());
        assertNotNull(core);
        // The facade's experimentManager must be the very object the core holds as its experiment
        // store, checked by identity.
        assertSame(core.getExperimentStore(), Apptimize.experimentManager);
        assertNotNull(Apptimize.crashGuard);
        assertEquals(ApptimizeInstance.State.AWAITING_METADATA, Apptimize.getState());
    }

    @Test(expected = ApptimizeException.class)
    public void setupRefusesAnEmptyAppKey() {
        // Only instance is reset here, unlike SdkTestSupport.setUp; the test passes only if setup
        // then throws ApptimizeException.
        Apptimize.instance = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "", new ApptimizeOptions());
    }

    @Test
    public void watchdogStopsWhenInterruptedBetweenRounds() throws Exception {
        // Built with a fresh ApptimizeCore and a null third argument; the loop below waits until
        // the thread is in a timed wait before driving it.
        PollingThread watchdog = new PollingThread(new ApptimizeCore(), 60000, null);
        watchdog.setDaemon(true);
        watchdog.start();
        while (watchdog.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(10);
        }
        // Both heartbeats answer, so the round ends without a stall
        shadowOf(Looper.getMainLooper()).idle();
        ServiceBase.runSync(new BaseTask() {
            @Override
            public void run() {
            }
        });
        // The interrupt comes after the round has been let through; join gives the thread at most
        // five seconds, and a thread still alive then fails the test.
        watchdog.interrupt();
        watchdog.join(5000);
        assertFalse(watchdog.isAlive());
    }

    @Test
    public void debuggableFlagAloneIsNotTrusted() {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // null is passed as the second argument; the manifest flag set just above is expected not
        // to be enough on its own.
        assertFalse(AppEnvironment.isDebuggable(RuntimeEnvironment.getApplication(), null));
    }
}
