/*
 * Converts a color type T to and from a JSON object whose components are scaled to the range 0 to
 * 1. Subclasses supply create, which builds T from red, green and blue integers, and toComponents,
 * which splits T into an int array that must hold at least four entries.
 */
package com.apptimize;

import org.json.JSONObject;

public abstract class ColorCodec<T> implements BiConverter<JSONObject, T> {
    abstract protected T create(int r, int g, int b);
    abstract protected int[] toComponents(T instance);

    @Override
    public java.lang.Class<JSONObject> getSourceClass() {
        return JSONObject.class;
    }

    @Override
    public JSONObject toSource(T instance) throws org.json.JSONException {
        int[] components = toComponents(instance);

        // Dividing by 255.0 maps 255 to 1.0 and 0 to 0.0.
        return new JSONObject()
                .put("", components[0] / 255.0)
                .put("", components[1] / 255.0)
                .put("", components[2] / 255.0)
                .put("", components[3] / 255.0);
    }

    @Override
    public T toTarget(JSONObject instance) throws org.json.JSONException {
        // The 0.01 guards the truncating cast against rounding down, e.g. 128/255 times 255 may
        // come out as 127.99999, and adding 0.01 makes it 128.0, which truncates to 128.
        return create(
                (int)(instance.getDouble("") * 255.0 + 0.01),
                (int)(instance.getDouble("") * 255.0 + 0.01),
                (int)(instance.getDouble("") * 255.0 + 0.01));
    }
}
