/*
 * Puts a boolean into the preferences editor under a key.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PutBooleanEdit implements PreferenceEdit {
    final PreferenceStore owner;
    final String key;
    final boolean value;

    PutBooleanEdit(PreferenceStore owner, String key, boolean value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        // Only the editor is written; committing it is left to the caller.
        editor.putBoolean(this.key, this.value);
    }
}
