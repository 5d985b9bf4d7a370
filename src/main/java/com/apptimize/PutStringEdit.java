/*
 * Holds one string write for later: apply puts the value under the key through the editor it is
 * given, leaving the editor's commit to its caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PutStringEdit implements PreferenceEdit {
    final PreferenceStore owner;
    final String key;
    final String value;

    PutStringEdit(PreferenceStore owner, String key, String value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putString(this.key, this.value);
    }
}
