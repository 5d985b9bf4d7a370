/*
 * Specializes the debug counter to JSONArray values and keeps the ValueSupplier it was built with.
 */
package com.apptimize;

import org.json.JSONArray;

/**
 * The debug counter of DrawableStateConverter, tied to the converter's value source.
 */
class DefaultDebugCounter extends DebugCounter<JSONArray> {
    final ValueSupplier source;

    DefaultDebugCounter(ValueSupplier source) {
        this.source = source;
    }
}
