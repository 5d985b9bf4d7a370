/*
 * Tests targeting rules: RuleCondition's private value comparison, how conditions evaluate against
 * the attributes the app set, and how resolved conditions serialize. It also covers the facade's
 * user attribute and customer user id calls. Each test starts from a fresh SDK built in setUp.
 * Private members of RuleCondition are reached through reflection, so renaming compareValues or
 * changing its parameters or the constructor's breaks these tests at run time, not at compile
 * time.
 */
package com.apptimize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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

    /**
     * Calls the private static compareValues with a fixed false as its boolean argument; invoke
     * gets null as the receiver because the method is static, and the boxed result may itself be
     * null.
     */
    private static Boolean compare(Object lhs, Operator operator, Object rhs) throws Exception {
        Method compare = RuleCondition.class.getDeclaredMethod("compareValues", Object.class, Operator.class, Object.class, boolean.class);
        compare.setAccessible(true);
        return (Boolean) compare.invoke(null, lhs, operator, rhs, false);
    }

    @Test
    public void conditionsCompareStringsNumbersAndPatterns() throws Exception {
        // As asserted, strings compare by equality, and a number and a numeric string compare as
        // numbers either way round (5 > "3" is true, "2" >= 3 is false). A null side, or a
        // non-numeric string against a number, gives null rather than false.
        assertEquals(Boolean.TRUE, compare("gold", Operator.EQUALS, "gold"));
        assertEquals(Boolean.FALSE, compare("gold", Operator.NOT_EQUALS, "gold"));
        assertEquals(Boolean.TRUE, compare(5, Operator.GREATER_THAN, "3"));
        assertEquals(Boolean.FALSE, compare("2", Operator.GREATER_THAN_OR_EQUAL, 3));
        assertEquals(Boolean.TRUE, compare("gold-member", Operator.MATCHES_REGEX, "gold.*"));
        assertNull(compare(null, Operator.EQUALS, "gold"));
        assertNull(compare("gold", Operator.EQUALS, 3));
    }

    /**
     * Builds a condition through the private constructor; a null attribute gives a null
     * ValueSource, which the compound conditions below use, their value being the list of child
     * conditions.
     */
    private RuleCondition condition(ValueType type, String attribute, Operator operator, Object value) throws Exception {
        Constructor<RuleCondition> constructor = RuleCondition.class.getDeclaredConstructor(ValueType.class, ValueSource.class, Operator.class, Object.class, ApptimizeInstance.class);
        constructor.setAccessible(true);
        ValueSource source = attribute == null ? null : new AttributeValueSource(attribute);
        return constructor.newInstance(type, source, operator, value, Apptimize.instance);
    }

    @Test
    public void conditionsEvaluateTheAttributesTheAppSet() throws Exception {
        Apptimize.setUserAttribute("plan", "gold");
        // The request context is built after the attribute is set, so it is expected to carry plan
        // as gold, while age is never set.
        TargetingContext context = this.core.getExperimentStore().buildRequestContext();
        RuleCondition isGold = condition(ValueType.SINGLE, "plan", Operator.EQUALS, "gold");
        RuleCondition inList = condition(ValueType.LIST, "plan", Operator.IN, Arrays.asList("silver", "gold"));
        RuleCondition notInList = condition(ValueType.LIST, "plan", Operator.NOT_IN, Arrays.asList("silver", "gold"));
        RuleCondition unset = condition(ValueType.SINGLE, "age", Operator.EQUALS, "30");
        assertEquals(Boolean.TRUE, isGold.evaluate(context));
        assertEquals(Boolean.TRUE, inList.evaluate(context));
        assertEquals(Boolean.FALSE, notInList.evaluate(context));
        assertNull(unset.evaluate(context));
        // As asserted, the logic is three-valued: AND of true and false is false, OR of null and
        // true is true, and AND of null and true stays null. NOT turns notInList's false into
        // true, IS_UNKNOWN of the unset condition is true, and IS_KNOWN of a true one is true.
        assertEquals(Boolean.FALSE, condition(ValueType.COMPOUND, null, Operator.AND, Arrays.asList(isGold, notInList)).evaluate(context));
        assertEquals(Boolean.TRUE, condition(ValueType.COMPOUND, null, Operator.OR, Arrays.asList(unset, isGold)).evaluate(context));
        assertNull(condition(ValueType.COMPOUND, null, Operator.AND, Arrays.asList(unset, isGold)).evaluate(context));
        assertEquals(Boolean.TRUE, condition(ValueType.COMPOUND, null, Operator.NOT, Arrays.asList(notInList)).evaluate(context));
        assertEquals(Boolean.TRUE, condition(ValueType.COMPOUND, null, Operator.IS_UNKNOWN, Arrays.asList(unset)).evaluate(context));
        assertEquals(Boolean.TRUE, condition(ValueType.COMPOUND, null, Operator.IS_KNOWN, Arrays.asList(isGold)).evaluate(context));
        // operatorFromString is given a name it does not recognize; with whatever it returns and
        // the value type valueTypeFor picks for it, the condition is expected to evaluate to null
        // rather than throw.
        Operator unknown = RuleCondition.operatorFromString("sounds_like");
        assertNull(condition(RuleCondition.valueTypeFor(unknown), "plan", unknown, "gold").evaluate(context));
    }

    @Test
    public void conditionsWithoutAValueSourceAreLeftOutOfTheResolvedJson() throws Exception {
        TargetingContext context = this.core.getExperimentStore().buildRequestContext();
        RuleCondition noSource = condition(ValueType.SINGLE, null, Operator.EQUALS, "gold");
        // A condition with no value source is left out of the serialized result, so a list holding
        // only that condition gives length 0.
        assertEquals(0, RuleCondition.serializeAll(Collections.singletonList(noSource), context).length());
    }

    @Test
    public void userAttributesAreReadBackAndCleared() {
        Apptimize.setUserAttribute("plan", "gold");
        // setUserAttributes adds to the attribute already set rather than replacing it, as the
        // expected two-entry map shows; the 30 comes back as an Integer, which map equality
        // requires.
        Apptimize.setUserAttributes(Collections.<String, Object>singletonMap("age", 30));
        Map<String, Object> expected = new HashMap<String, Object>();
        expected.put("plan", "gold");
        expected.put("age", 30);
        assertEquals(expected, Apptimize.getUserAttributes());
        Apptimize.clearUserAttributes();
        assertTrue(Apptimize.getUserAttributes().isEmpty());
    }

    @Test
    public void aNewCustomerUserIdClearsTheUserAttributesAndTheSameOneKeepsThem() {
        // Setting the same id twice keeps the attributes, while a different id empties them, as
        // the checks after customer-2 show.
        Apptimize.setCustomerUserId("customer-1");
        assertEquals("customer-1", Apptimize.getCustomerUserId());
        Apptimize.setUserAttribute("plan", "gold");
        Apptimize.setCustomerUserId("customer-1");
        assertEquals("gold", Apptimize.getUserAttributes().get("plan"));
        Apptimize.setCustomerUserId("customer-2");
        assertEquals("customer-2", Apptimize.getCustomerUserId());
        assertTrue(Apptimize.getUserAttributes().isEmpty());
    }
}
