/*
 * The app's foreground state, with a step between foreground and background.
 */
package com.apptimize;

enum AppState {
    FOREGROUND, ENTERING_BACKGROUND, BACKGROUND
}
