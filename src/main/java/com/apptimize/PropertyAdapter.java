/*
 * Reads and writes one property of an owner object, for use where reflection on a getter and
 * setter does not apply.
 */
package com.apptimize;

/**
 * Reads and writes one property of an owner object.
 *
 * @param <V> the property's value type
 * @param <O> the owner type
 */
public interface PropertyAdapter<V, O> {
    V get(O owner);

    void set(O owner, V value);
}
