package com.apptimize;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private SdkCore core;

    @Before
    public void setUp() {
        this.core = SdkTestSupport.setUp(new ApptimizeOptions());
    }

    /** Waits (at most 5 s) until the uploader's thread has stored an event of that name. */
    private boolean stored(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            if (containsName(this.core.getExperimentStore().eventStore.loadPending(), name)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static boolean containsName(List<JSONObject> events, String name) {
        for (JSONObject event : events) {
            if (event.toString().contains(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void trackedEventsAreKeptInTheStore() throws InterruptedException {
        Apptimize.track("opened");
        this.core.recordValue("spent", 2.5);
        assertTrue(stored("opened"));
        assertTrue(stored("spent"));
    }

    @Test
    public void theWipeRemovesStoredEvents() throws InterruptedException {
        Apptimize.track("opened");
        assertTrue(stored("opened"));
        this.core.initialize();
        assertEquals(0, this.core.getExperimentStore().eventStore.loadPending().size());
    }
}
