package com.apptimize;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /** Records what the tracker tells its listeners, in order. */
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

        synchronized List<String> awaitCount(int count, long timeoutMs) throws InterruptedException {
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
        ShadowLooper.idleMainLooper();
        assertNotNull(Apptimize.foregroundTracker);
        Recorder recorder = new Recorder();
        Apptimize.foregroundTracker.addListener(recorder);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        System.out.println("DBG bg=" + Apptimize.foregroundTracker.isInBackground() + " active=" + Apptimize.controller.isActive() + " mon=" + Apptimize.lifecycleMonitor);
        assertEquals(List.of("foreground"), recorder.awaitCount(1, 1000));

        controller.pause().stop();
        // the switch to background is final only when the 600 ms debounce fires on the scheduled pool thread
        assertEquals(List.of("foreground"), recorder.awaitCount(2, 200));
        assertEquals(List.of("foreground", "background"), recorder.awaitCount(2, 5000));

        controller.start();
        assertEquals(List.of("foreground", "background", "foreground"), recorder.awaitCount(3, 1000));
        controller.resume().pause().stop().destroy();
    }
}
