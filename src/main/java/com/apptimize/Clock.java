/*
 * Time source wrapped in an object; its methods are non-static, so a subclass can supply other
 * times.
 */
package com.apptimize;

import android.os.SystemClock;

/** Wall-clock time and the time since boot, whose difference places events of one boot on the wall clock. */
class Clock {
    long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
