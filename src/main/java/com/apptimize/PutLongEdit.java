/*
 * Puts a long into the preferences editor under a key.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PutLongEdit implements PreferenceEdit {
    final PreferenceStore owner;
    final String key;
    final long value;

    PutLongEdit(PreferenceStore owner, String key, long value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        // Only the editor is written; committing it is left to the caller.
        editor.putLong(this.key, this.value);
    }
}
