/*
 * Preference edit that, when applied, removes every entry through the editor it is given.
 */
package com.apptimize;

import android.content.SharedPreferences;

class ClearEdit implements PreferenceEdit {
    final PreferenceStore owner;

    ClearEdit(PreferenceStore owner) {
        this.owner = owner;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.clear();
    }
}
