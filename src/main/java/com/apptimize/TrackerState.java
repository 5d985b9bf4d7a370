/*
 * Lists the four tracker states: initial, foreground, leaving and background.
 */
package com.apptimize;

enum TrackerState {
    INITIAL, FOREGROUND, LEAVING, BACKGROUND
}
