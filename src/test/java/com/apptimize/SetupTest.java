package com.apptimize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    @Test
    public void setupBuildsAndJoinsTheSdk() {
        SdkCore core = SdkTestSupport.setUp(new ApptimizeOptions());
        assertNotNull(core);
        assertSame(core.getExperimentStore(), Apptimize.listenerDispatcher);
        assertNotNull(Apptimize.controller);
        assertEquals(ApptimizeInstance.State.AWAITING_METADATA, Apptimize.getState());
    }

    @Test(expected = ApptimizeException.class)
    public void setupRefusesAnEmptyAppKey() {
        Apptimize.stateStore = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "", new ApptimizeOptions());
    }
}
