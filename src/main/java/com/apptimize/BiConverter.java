package com.apptimize;

/**
 * Converts between source values and target values.
 */
public interface BiConverter<S, T> {
    /**
     * Converts source value to target value.
     * @param value source value
     * @return target value
     */
    T toTarget(S value) throws org.json.JSONException;

    /**
     * Converts target value to source value.
     * @param value target value
     * @return source value
     */
    S toSource(T value) throws org.json.JSONException;

    Class<S> getSourceClass();

    Class<? extends T> getTargetClass();
}
