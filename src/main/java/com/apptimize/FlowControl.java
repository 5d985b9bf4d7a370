/*
 * Holds one package-wide static int, starting at 0, with no logic of its own.
 */
package com.apptimize;

class FlowControl {
    static int state;
}
