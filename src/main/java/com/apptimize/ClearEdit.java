package com.apptimize;

import android.content.SharedPreferences;

class ClearEdit implements PreferenceEdit {
    final PreferenceStore this$0;

    ClearEdit(PreferenceStore this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.clear();
    }
}
