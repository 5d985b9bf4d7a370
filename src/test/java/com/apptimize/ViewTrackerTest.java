/*
 * Tests the SDK's view tracking on a Robolectric activity. The options carry a dashboard URL, and
 * the cast in setUpRegistry assumes the message handler's event listener is then an ImageListener,
 * whose registry the tracker fills. The first test checks the agent kinds given to the activity's
 * views and the properties read from its TextView. The second writes properties through bindings:
 * values of the right kind must change the view, and others must throw and leave it unchanged.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ViewTrackerTest {
    /**
     * The content is a LinearLayout holding one TextView that reads Hello; the field lets tests
     * reach that TextView.
     */
    public static class TextActivity extends Activity {
        TextView text;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.text = new TextView(this);
            this.text.setText("Hello");
            LinearLayout root = new LinearLayout(this);
            root.addView(this.text);
            setContentView(root);
        }
    }

    /** The view registry of the SDK's view tracker, reached through the dashboard capture session that shares it. */
    private static ViewAgentRegistry setUpRegistry() {
        SdkCore core = SdkTestSupport.setUp(new ApptimizeOptions().setDashboardUrl("ws://localhost:9/"));
        // A listener of another type makes the cast throw ClassCastException, and a null listener
        // throws NullPointerException on reading registry.
        return ((ImageListener) core.getMessageHandler().eventListener).registry;
    }

    @Test
    public void startedActivityViewsAreTrackedWithTheirProperties() throws Exception {
        ViewAgentRegistry registry = setUpRegistry();
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        // Runs the work posted to the main looper, so tracking triggered by the activity's start
        // has happened before the registry is queried.
        ShadowLooper.idleMainLooper();

        // The LinearLayout is expected to get a ViewGroupNode agent and the TextView a
        // ViewNodeImpl.
        assertTrue(registry.getAgent((View) activity.text.getParent()) instanceof ViewGroupNode);
        assertTrue(registry.getAgent(activity.text) instanceof ViewNodeImpl);
        // Each array entry is a JSON object holding a property name under MethodRef.NAME and its
        // value under MethodRef.VALUE. Folding them into a map keyed by name lets the checks
        // ignore order, and a repeated name would keep only its last value.
        JSONArray data = registry.getBindings().collectViewData(activity.text);
        Map<String, Object> properties = new HashMap<String, Object>();
        for (int i = 0; i < data.length(); i++) {
            properties.put(data.getJSONObject(i).getString(MethodRef.NAME), data.getJSONObject(i).get(MethodRef.VALUE));
        }
        assertEquals("Hello", properties.get(TextViewAgent.TEXT));
        assertEquals(View.VISIBLE, properties.get(ViewAgentFactory.VISIBILITY));
        assertTrue(properties.get(TextViewAgent.TEXT_COLOR) instanceof JSONObject);
        // The size check pins the whole set at seven, so a property added to or removed from what
        // a TextView reports changes this number.
        assertEquals(7, properties.size());
    }

    @Test
    public void propertiesTakeValuesOfTheirKindAndRefuseOthers() throws Exception {
        ViewAgentRegistry registry = setUpRegistry();
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        ViewBindingRegistry bindings = registry.getBindings();
        TextView text = activity.text;

        bindings.findBinding(text, ViewAgentFactory.VISIBILITY).write(text, View.GONE);
        bindings.findBinding(text, TextViewAgent.TEXT).write(text, "Bye");
        // The fraction 0.2 becomes 51 on each channel in the assertion below, since 0.2 × 255 =
        // 51.
        bindings.findBinding(text, TextViewAgent.TEXT_COLOR).write(text, new JSONObject().put("", 0.2));
        assertEquals(View.GONE, text.getVisibility());
        assertEquals("Bye", text.getText().toString());
        assertEquals(Color.rgb(51, 51, 51), text.getCurrentTextColor());

        // Each pair holds a property and a value of the wrong kind: a string for visibility, an
        // integer for text and a string colour for text colour.
        Object[][] refused = {{ViewAgentFactory.VISIBILITY, "gone"}, {TextViewAgent.TEXT, 5}, {TextViewAgent.TEXT_COLOR, "#ff0000"}};
        for (Object[] wrong : refused) {
            try {
                bindings.findBinding(text, (String) wrong[0]).write(text, wrong[1]);
                // fail throws AssertionError, which the catch of BindingException does not
                // swallow, so a write that is accepted fails the test.
                fail(wrong[0] + " took " + wrong[1]);
            } catch (BindingException expected) {
            }
        }
        // a property of text views asked of a plain view group: skipped, not an error
        assertNull(bindings.findBinding(text.getParent(), TextViewAgent.TEXT));
        try {
            // Writing a TextView's text binding onto the LinearLayout must throw
            // SkippableBindingException.
            bindings.findBinding(text, TextViewAgent.TEXT).write(text.getParent(), "x");
            fail();
        } catch (SkippableBindingException expected) {
        }
        // The refused and skipped writes above are expected to have left GONE and Bye in place.
        assertEquals(View.GONE, text.getVisibility());
        assertEquals("Bye", text.getText().toString());
    }
}
