/*
 * Holds the mode flag added when opening the SDK's preferences, which lets several processes share
 * them.
 */
package com.apptimize;

import android.content.Context;

/**
 * Mode flags added when opening the SDK's preferences on API 11 and later: several processes share them.
 */
class PreferenceModes {
    static final int extraModeFlags = Context.MODE_MULTI_PROCESS;
}
