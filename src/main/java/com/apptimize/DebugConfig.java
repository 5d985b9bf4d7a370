/*
 * Holds the process-wide switch that turns on the verbose traces of EventBus.
 */
package com.apptimize;

class DebugConfig {
    static boolean debug;
}
