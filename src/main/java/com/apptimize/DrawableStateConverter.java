package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializes {@link StateListDrawable} values to {@link JSONObject}s and restores them.
 *  Each state set is stored together with its drawable.
 */
public class DrawableStateConverter implements BiConverter<JSONObject, StateListValue> {
    private static final String[] strings;

    private static final String TAG = DrawableStateConverter.class.getSimpleName();
    public static DebugCounter<JSONArray> counter = null;

    static {
        String[] table = new String[9];
        table[1] = decode("6&\u007fBh\f\u0006`;i\u007f\u0005QWgF2Jtk!iu;");
        table[0] = decode("DZCR+PbkY6a0Qjo");
        table[2] = decode(":3io\u001c[_p_\"N\u007fiiuS3");
        table[3] = decode("7] 0 l\u007f;6\u001a\u007frx@\r");
        table[4] = decode("<<W6V|UDY\u007f\b]B=e>KPo");
        table[5] = decode("`:;_:JrvK|!iv+");
        table[6] = decode("$g:J5kIb\u0000");
        table[7] = decode("\bK\\Ni@2\u0019\u001dK");
        table[8] = decode("\rK\\nZ\u0019\r\u001dS");

        strings = table;
        counter = new DefaultDebugCounter(ValueSupplier.counterSource);
    }

    /**
     * Undoes the XOR encoding of the string table.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private ValueSupplier drawableResolver;

    /**
     * Uses ResultIterator to store drawables
     */
    public DrawableStateConverter(ResultIterator resultIterator) {
        super();
        this.drawableResolver = ValueSupplier.forRegistry(resultIterator);
    }

    /**
     * Used to generate a Json form of the native object.
     * Generates a JSONObject of the JSON representation of the StateListDrawable
     *
     * @param item - the StateListDrawable object.
     * @return the JSON-compatible value for this object.
     */
    @Override
    public JSONObject toSource(StateListValue item) throws org.json.JSONException {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < item.getStateCount(); ++i) {
                int[] states = item.getStateSet(i);
                Drawable currentDrawable = item.getStateDrawable(i);
                JSONArray stateArray = new JSONArray();
                for (int state : states) {
                    stateArray.put(state);
                }

                JSONObject entry = new JSONObject();
                entry.put(DrawableStateConverter.strings[7], stateArray);
                entry.put(DrawableStateConverter.strings[8], this.drawableResolver.serialize(DrawableValues.wrap(currentDrawable)));
                jsonArray.put(entry);
            }
        }
        catch(ConversionException e) {
            throw new BindingException(DrawableStateConverter.strings[5]);
        }

        JSONObject result = new JSONObject();
        result.put(DrawableStateConverter.strings[6], jsonArray);
        return result;
    }

    /**
     * Converts the serialized JSON effect into a materialized StateListDrawable object that can be added to views.
     *
     * @param obj - a serialized JSON representation of the StateListDrawable object.
     * @return - the StateListDrawable with specified states and drawables.
     */
    @Override
    public StateListValue toTarget(JSONObject obj) throws org.json.JSONException {
        JSONArray stateListDrawableArray = obj.getJSONArray(DrawableStateConverter.strings[0]);
        StateListDrawable stateListDrawable = new StateListDrawable();
        List<int[]> validStateList = new ArrayList<int[]>();
        for (int currentIndex = 0; currentIndex < stateListDrawableArray.length(); ++currentIndex) {
            JSONObject currentSource = stateListDrawableArray.getJSONObject(currentIndex);
            List<?> attributeList = (List<?>) JsonUtil.toJava(currentSource.getJSONArray(DrawableStateConverter.strings[1]));

            int[] currentStates = new int[attributeList.size()];
            for (int i = 0; i < attributeList.size(); ++i) {
                currentStates[i] = ((Number) attributeList.get(i)).intValue();
            }
            // Flagged entries only record their state set; the others get a drawable.
            if ((currentSource.has(DrawableStateConverter.strings[2])) && (currentSource.getBoolean(DrawableStateConverter.strings[3]))) {
                validStateList.add(currentStates);
                continue;
            }
            stateListDrawable.addState(currentStates, drawableResolver.deserialize(currentSource.getJSONObject(DrawableStateConverter.strings[4])).resolve(null));
        }


        return new StateListValue(null, stateListDrawable, validStateList);
    }

    /**
     * Returns an object that represents the JSON class type.
     *
     * @return the class.
     */
    @Override
    public Class<JSONObject> getSourceClass() {
        return JSONObject.class;
    }

    /**
     * Returns an object that represents the StateListDrawable class type.
     *
     * @return the class.
     */
    @Override
    public Class<StateListValue> getTargetClass() {
        return StateListValue.class;
    }
}
