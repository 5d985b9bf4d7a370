/*
 * Checks the foreground and background reports of AppForegroundTracker as an activity is shown,
 * stopped and restarted. A Recorder is attached both to the SDK's own tracker and to a second
 * tracker on the same lifecycle monitor. await blocks until a listener has heard enough events or
 * the time runs out.
 */
package com.apptimize;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /** Records what a tracker tells its listeners, in order; the background call comes on the debouncer's pool thread. */
    static final class Recorder implements ForegroundListener {
        final List<String> heard = new ArrayList<String>();

        @Override
        public synchronized void onForeground(Activity activity) {
            heard.add("foreground");
            notifyAll();
        }

        @Override
        public synchronized void onBackground() {
            heard.add("background");
            notifyAll();
        }

        /**
         * wait always gets at least 1 ms, because wait(0) would block with no time limit; a copy
         * is returned so later callbacks cannot change what the caller checks.
         */
        synchronized List<String> await(int count, long timeoutMs) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMs;
            while (heard.size() < count && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<String>(heard);
        }
    }

    @Test
    public void foregroundThenBackgroundAfterDebounceThenForegroundAgain() throws InterruptedException {
        SdkTestSupport.setUp(new ApptimizeOptions());
        AppForegroundTracker sdkTracker = Apptimize.foregroundTracker;
        assertNotNull(sdkTracker);
        Recorder sdkRecorder = new Recorder();
        sdkTracker.addListener(sdkRecorder);
        // A second tracker on the SDK's own lifecycle monitor, without the config cache's on/off gate
        // (under test the cache comes up opted-out, so the SDK tracker's listeners are muted).
        AppForegroundTracker tracker = new AppForegroundTracker(Apptimize.lifecycleMonitor, Apptimize.instance, null);
        Recorder recorder = new Recorder();
        tracker.addListener(recorder);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of("foreground"), recorder.await(1, 1000));
        // The SDK's own tracker still updates its background flag even when its listeners are
        // muted.
        assertFalse(sdkTracker.isInBackground());

        controller.pause().stop();
        // background only once the 600 ms debounce has fired on ThreadPools.scheduled
        assertEquals(List.of("foreground"), recorder.await(2, 300));
        assertEquals(List.of("foreground", "background"), recorder.await(2, 5000));
        assertTrue(sdkTracker.isInBackground());

        controller.start();
        assertEquals(List.of("foreground", "background", "foreground"), recorder.await(3, 1000));
        assertFalse(sdkTracker.isInBackground());
        // The SDK tracker reports the same sequence only while the crash guard is active;
        // otherwise its listeners hear nothing.
        assertEquals(Apptimize.crashGuard.isActive() ? recorder.heard : List.of(), sdkRecorder.heard);
        // Runs the activity through to destroy, so no foreground state outlives the test.
        controller.resume().pause().stop().destroy();
    }
}
