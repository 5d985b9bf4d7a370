/*
 * Lists the states an activity tracker can report: none seen yet, first foreground, later
 * foreground, and background.
 */
package com.apptimize;

enum ActivityState {
    NONE, FIRST_FOREGROUND, FOREGROUND, BACKGROUND
}
