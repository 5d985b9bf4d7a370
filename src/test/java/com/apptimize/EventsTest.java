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

    private List<JSONObject> pending() {
        ServiceBase.runSync(new CurrentStateTask(new java.util.concurrent.atomic.AtomicReference()));
        return this.core.getExperimentStore().eventStore.loadPending();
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
    public void trackedEventsAreKeptInTheStore() {
        Apptimize.track("opened");
        this.core.recordValue("spent", 2.5);
        List<JSONObject> events = pending();
        assertTrue(containsName(events, "opened"));
        assertTrue(containsName(events, "spent"));
    }

    @Test
    public void theWipeRemovesStoredEvents() {
        Apptimize.track("opened");
        assertTrue(containsName(pending(), "opened"));
        this.core.initialize();
        assertEquals(0, this.core.getExperimentStore().eventStore.loadPending().size());
    }
}
