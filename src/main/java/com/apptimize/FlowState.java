/*
 * Holds two package-wide static ints, value and mode, both starting at 0.
 */
package com.apptimize;

class FlowState {
    static int value;
    static int mode;
}
