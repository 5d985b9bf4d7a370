package com.apptimize;

import android.content.SharedPreferences;

class PutLongEdit implements PreferenceEdit {
    final PreferenceStore this$0;
    final String val$key;
    final long val$value;

    PutLongEdit(PreferenceStore this$0, String key, long value) {
        this.this$0 = this$0;
        this.val$key = key;
        this.val$value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putLong(this.val$key, this.val$value);
    }
}
