/*
 * Exercises the value converters used for view changes: density scaling between source and target
 * units, colour fractions decoded into a ColorStateList, and the two text-gravity adapters, each
 * of which reads and writes one axis of a TextView's gravity.
 */
package com.apptimize;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {
    @Test
    public void densityConversionRoundTripsAndRounds() {
        // At factor 2.625, 16 scales to 42 and 42 scales back to 16; at factor 1.5, 2 becomes 3.
        DensityConverter converter = new DensityConverter(2.625f);
        assertEquals(42, converter.toTarget(16).intValue());
        assertEquals(16, converter.toSource(42).intValue());
        assertEquals(3, new DensityConverter(1.5f).toTarget(2).intValue());
    }

    /** Colour channels come as fractions of 255: each of the 256 levels decodes back to itself, a fraction just short of a level reaches it. */
    @Test
    public void colorFractionsDecodeToEveryChannelLevel() throws Exception {
        ColorStateListValueType type = new ColorStateListValueType();
        // Each of the 256 levels, given as level/255.0, must decode to the same grey, so the
        // conversion may not drift by one anywhere in the range.
        for (int level = 0; level < 256; level++) {
            ColorStateList color = type.toTarget(new JSONObject().put("", level / 255.0));
            assertEquals(Color.rgb(level, level, level), color.getDefaultColor());
        }
        // 0.098 × 255 is 24.99, so getting 25 shows that the fraction is rounded, not truncated.
        assertEquals(Color.rgb(25, 25, 25), type.toTarget(new JSONObject().put("", 0.098)).getDefaultColor());
    }

    /** Horizontal and vertical gravity are separate properties: setting one keeps the other. */
    @Test
    public void gravityAdaptersRoundTripTheirOwnAxisOnly() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // Both axes are set first, so each adapter's write can be checked against the other axis.
        view.setGravity(Gravity.START | Gravity.BOTTOM);
        TextGravity.horizontalAdapter.set(view, Gravity.END);
        assertEquals(Gravity.END, TextGravity.horizontalAdapter.get(view).intValue());
        assertEquals(Gravity.BOTTOM, TextGravity.verticalAdapter.get(view).intValue());
        TextGravity.verticalAdapter.set(view, Gravity.CENTER_VERTICAL);
        assertEquals(Gravity.CENTER_VERTICAL, TextGravity.verticalAdapter.get(view).intValue());
        assertEquals(Gravity.END, TextGravity.horizontalAdapter.get(view).intValue());
    }
}
