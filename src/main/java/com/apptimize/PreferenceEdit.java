/*
 * Defines one change to the SDK's preferences, written into the editor; committing the editor
 * happens elsewhere.
 */
package com.apptimize;

import android.content.SharedPreferences;

/**
 * A change to the SDK's preferences, applied to their editor and committed by ApplyEditTask.
 */
interface PreferenceEdit {
    void apply(SharedPreferences preferences, SharedPreferences.Editor editor);
}
