package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

class ApplyEditTask extends BaseTask {
    final PreferenceStore this$0;
    final Context val$context;
    final PreferenceEdit val$op;

    ApplyEditTask(PreferenceStore this$0, Context context, PreferenceEdit op) {
        this.this$0 = this$0;
        this.val$context = context;
        this.val$op = op;
    }

    @Override
    public void run() {
        SharedPreferences preferences = this.this$0.getSharedPreferences(this.val$context);
        SharedPreferences.Editor editor = preferences.edit();
        this.val$op.apply(preferences, editor);
        editor.commit();
    }
}
