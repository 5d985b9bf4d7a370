package com.apptimize;

import android.content.SharedPreferences;

class PutStringEdit implements PreferenceEdit {
    final PreferenceStore this$0;
    final String val$key;
    final String val$value;

    PutStringEdit(PreferenceStore this$0, String key, String value) {
        this.this$0 = this$0;
        this.val$key = key;
        this.val$value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putString(this.val$key, this.val$value);
    }
}
