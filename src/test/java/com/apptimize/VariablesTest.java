/*
 * Checks that, right after a fresh setup, the facade's string, integer and double getters and a
 * variable from ApptimizeVar.createString all return the default passed in for names nothing has
 * set.
 */
package com.apptimize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VariablesTest {
    @Before
    public void setUp() {
        SdkTestSupport.setUp(new ApptimizeOptions());
    }

    @Test
    public void variablesTheConfigDoesNotSetGiveTheirDefaults() {
        assertEquals("Welcome", Apptimize.getString("title", "Welcome"));
        assertEquals(3, Apptimize.getInteger("count", 3));
        // A delta of 0.0 demands the exact default back.
        assertEquals(1.5, Apptimize.getDouble("price", 1.5), 0.0);
        assertEquals("Hi", ApptimizeVar.createString("subtitle", "Hi").value());
    }
}
