/*
 * Non-instantiable holder whose static initializer clears two DeviceFlags flags when the class is
 * first initialized.
 */
package com.apptimize;

class TrackerBootstrap {
    private TrackerBootstrap() {}

    private static void activate(String tag) {
        DeviceFlags.verifyRuntime();
        DeviceFlags.closed = true;
    }

    static {
        DeviceFlags.available2 = false;
        DeviceFlags.closed = false;
    }
}
