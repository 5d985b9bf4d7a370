/*
 * Checks how the SDK dispatches a code-block test to methods of an ApptimizeTest subclass.
 * Greeting records each method it runs, and each case names a test or variant and then inspects
 * that record. A fresh SDK setup before every case keeps state from one case out of the next.
 */
package com.apptimize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CodeBlockTest {
    static final class Greeting extends ApptimizeTest {
        /**
         * Names of the methods that ran, in call order; the assertions compare its size or its
         * toString.
         */
        final List<String> ran = new ArrayList<String>();

        @Override
        public void baseline() {
            this.ran.add("baseline");
        }

        public void variation1() {
            this.ran.add("variation1");
        }

        /**
         * Declares a checked exception; a variant named like this is not run, and baseline runs in
         * its place.
         */
        public void checked() throws Exception {
            this.ran.add("checked");
        }

        /**
         * Its unchecked exception is not swallowed: it reaches the caller of runTestVariant.
         */
        public void failing() {
            throw new IllegalStateException("variant failed");
        }
    }

    @Before
    public void setUp() {
        SdkTestSupport.setUp(new ApptimizeOptions());
    }

    @Test
    public void aTestTheConfigLacksRunsBaseline() {
        Greeting greeting = new Greeting();
        Apptimize.runTest("not in the config", greeting);
        assertEquals(1, greeting.ran.size());
        assertEquals("baseline", greeting.ran.get(0));
        // A test the config lacks leaves no entry in the test info.
        assertTrue(Apptimize.getTestInfo().isEmpty());
    }

    @Test
    public void aNamedVariantRunsItsMethod() {
        Greeting greeting = new Greeting();
        Apptimize.runTestVariant("greeting", greeting, "variation1");
        assertEquals("[variation1]", greeting.ran.toString());
    }

    @Test
    public void aVariantDeclaringACheckedExceptionRunsBaseline() {
        Greeting greeting = new Greeting();
        Apptimize.runTestVariant("greeting", greeting, "checked");
        assertEquals("[baseline]", greeting.ran.toString());
    }

    @Test
    public void aVariantsRuntimeExceptionReachesTheApp() {
        Greeting greeting = new Greeting();
        try {
            Apptimize.runTestVariant("greeting", greeting, "failing");
            fail();
        } catch (IllegalStateException thrown) {
            assertEquals("variant failed", thrown.getMessage());
        }
    }
}
