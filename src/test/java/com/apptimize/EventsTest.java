/*
 * Checks the event pipeline from Apptimize.track to the pending event store. Events must be
 * persisted with their values, survive a failed upload and a fresh setup, get increasing sequence
 * numbers, and be capped. Stored events are found by polling, because they are written off the
 * test thread.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private SdkCore core;

    @Before
    public void setUp() {
        this.core = SdkTestSupport.setUp(new ApptimizeOptions());
    }

    /** Waits (at most 5 s) until the uploader's thread has stored an event of that key; returns it or null. */
    private JSONObject stored(String key) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject event : this.core.getExperimentStore().eventStore.loadPending()) {
                // Calling equals on the key means events without that field never match, since opt
                // gives null for them.
                if (key.equals(event.opt(DebugFlags.KEY))) {
                    return event;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void trackedEventsAreKeptInTheStoreWithTheirValue() throws Exception {
        Apptimize.track("opened");
        Apptimize.track("spent", 2.5);
        Apptimize.track("closed");
        assertNotNull(stored("opened"));
        assertNotNull(stored("closed"));
        JSONObject value = stored("spent").getJSONObject(DebugFlags.VALUE);
        // The value object holds a single entry, and the double under its first key must be
        // exactly 2.5.
        assertEquals(2.5, value.getDouble(value.keys().next()), 0);
    }

    @Test
    public void eventsStayAfterAFailedUploadAndAcrossARestart() throws Exception {
        Apptimize.track("opened");
        long opened = DebugFlags.getSequenceNumber(stored("opened"));
        // Going by the test's premise this upload fails; the event must still be pending
        // afterwards.
        this.core.getExperimentStore().uploader.upload();
        // A second setup acts as a restart, which must reload pending events from storage.
        this.core = SdkTestSupport.setUp(new ApptimizeOptions());
        assertNotNull(stored("opened"));
        Apptimize.track("closed");
        // Sequence numbers keep rising across the restart rather than starting over.
        assertTrue(DebugFlags.getSequenceNumber(stored("closed")) > opened);
    }

    @Test
    public void pastTheCapOneLimitReachedEventIsRecorded() throws Exception {
        for (int i = 0; i < 1100; i++) {
            this.core.getExperimentStore().trackEvent("e" + i);
        }
        // An empty task that the test waits on as a barrier, so the queued tracking work has run
        // before the store is read.
        ThreadPools.executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(30, TimeUnit.SECONDS);
        List<JSONObject> pending = this.core.getExperimentStore().eventStore.loadPending();
        int limits = 0;
        for (JSONObject event : pending) {
            if ("limitReached".equals(event.getString(DebugFlags.KIND))) {
                limits++;
            }
        }
        // 1100 events against a cap of 1000 pending: exactly one limitReached marker is kept, and
        // the count stays at 1000.
        assertEquals(1, limits);
        assertEquals(1000, pending.size());
    }
}
