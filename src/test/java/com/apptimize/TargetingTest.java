package com.apptimize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TargetingTest {
    private SdkCore core;

    @Before
    public void setUp() {
        this.core = SdkTestSupport.setUp(new ApptimizeOptions());
    }

    private static Boolean compare(Object lhs, Operator operator, Object rhs) throws Exception {
        Method compare = RuleCondition.class.getDeclaredMethod("compareValues", Object.class, Operator.class, Object.class, boolean.class);
        compare.setAccessible(true);
        return (Boolean) compare.invoke(null, lhs, operator, rhs, false);
    }

    @Test
    public void conditionsCompareStringsNumbersAndPatterns() throws Exception {
        assertEquals(Boolean.TRUE, compare("gold", Operator.EQUALS, "gold"));
        assertEquals(Boolean.FALSE, compare("gold", Operator.NOT_EQUALS, "gold"));
        assertEquals(Boolean.TRUE, compare(5, Operator.GREATER_THAN, "3"));
        assertEquals(Boolean.FALSE, compare("2", Operator.GREATER_THAN_OR_EQUAL, 3));
        assertEquals(Boolean.TRUE, compare("gold-member", Operator.MATCHES_REGEX, "gold.*"));
        assertNull(compare(null, Operator.EQUALS, "gold"));
        assertNull(compare("gold", Operator.EQUALS, 3));
    }

    @Test
    public void aNewCustomerUserIdClearsTheUserScopedAttributes() {
        this.core.setUserAttribute(AttributeKey.USER, "plan", "gold");
        assertEquals("gold", this.core.getUserAttributes(AttributeKey.USER).get("plan"));
        this.core.setDeviceId("customer-1");
        assertEquals("customer-1", this.core.getDeviceId());
        assertTrue(this.core.getUserAttributes(AttributeKey.USER).isEmpty());
    }
}
