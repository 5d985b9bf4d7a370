/*
 * Looks up a view attribute's current value by name, returned untyped.
 */
package com.apptimize;

/**
 * Gives the current value of a view's attribute, by attribute name.
 */
public interface ViewValueSource {
    Object getValue(String attributeName);
}
