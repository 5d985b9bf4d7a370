package com.apptimize;

import android.content.SharedPreferences;

class PutBooleanEdit implements PreferenceEdit {
    final PreferenceStore this$0;
    final String val$key;
    final boolean val$value;

    PutBooleanEdit(PreferenceStore this$0, String key, boolean value) {
        this.this$0 = this$0;
        this.val$key = key;
        this.val$value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putBoolean(this.val$key, this.val$value);
    }
}
