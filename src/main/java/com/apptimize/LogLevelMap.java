/*
 * Maps each log level's ordinal to a fixed case number, so a switch on it does not depend on the
 * enum's declaration order. A level not listed here maps to 0.
 */
package com.apptimize;

/**
 * Case numbers of ApptimizeConfigCache's switch over ApptimizeOptions.LogLevel.
 */
class LogLevelMap {
    static final int[] map = new int[ApptimizeOptions.LogLevel.values().length];

    static {
        map[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        map[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        map[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        map[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        map[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
    }
}
