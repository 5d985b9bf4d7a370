package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

class GetStringTask extends BaseTask {
    final PreferenceStore this$0;
    final AtomicReference val$reference;
    final Context val$context;
    final String val$key;
    final String val$defaultValue;

    GetStringTask(PreferenceStore this$0, AtomicReference reference, Context context, String key, String defaultValue) {
        this.this$0 = this$0;
        this.val$reference = reference;
        this.val$context = context;
        this.val$key = key;
        this.val$defaultValue = defaultValue;
    }

    @Override
    public void run() {
        this.val$reference.set(this.this$0.getSharedPreferences(this.val$context).getString(this.val$key, this.val$defaultValue));
    }
}
