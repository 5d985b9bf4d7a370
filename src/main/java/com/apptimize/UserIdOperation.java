/*
 * A preference edit that writes the user id as a string under a fixed key from
 * AppEnvironment.strings, or removes that key from the editor when the id is null.
 */
package com.apptimize;

import android.content.SharedPreferences;

/** Stores the app's custom user id, or removes it when null. */
class UserIdOperation implements PreferenceEdit {
    final String userId;

    UserIdOperation(String userId) {
        this.userId = userId;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        if (this.userId == null) {
            editor.remove(AppEnvironment.strings[23]);
        } else {
            editor.putString(AppEnvironment.strings[23], this.userId);
        }
    }
}
