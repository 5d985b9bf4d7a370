/*
 * Holds one static int counter, starting at zero like any Java field.
 */
package com.apptimize;

class RuntimeCounters {
    static int count;
}
