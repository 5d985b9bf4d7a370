/*
 * Runs one PreferenceEdit against the store's SharedPreferences, giving it both the current values
 * and an editor so it can read before it writes.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

class ApplyEditTask extends BaseTask {
    final PreferenceStore owner;
    final Context context;
    final PreferenceEdit op;

    ApplyEditTask(PreferenceStore owner, Context context, PreferenceEdit op) {
        this.owner = owner;
        this.context = context;
        this.op = op;
    }

    @Override
    public void run() {
        SharedPreferences preferences = this.owner.getSharedPreferences(this.context);
        SharedPreferences.Editor editor = preferences.edit();
        this.op.apply(preferences, editor);
        // commit writes synchronously, unlike apply, and its success result is not checked.
        editor.commit();
    }
}
