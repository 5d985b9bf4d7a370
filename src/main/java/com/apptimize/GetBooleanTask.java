/*
 * Task that reads one boolean from the owner's shared preferences for the context and stores the
 * boxed result in the reference, so a caller on another thread can pick it up after the task has
 * run.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

class GetBooleanTask extends BaseTask {
    final PreferenceStore owner;
    final AtomicReference reference;
    final Context context;
    final String key;
    final boolean defaultValue;

    GetBooleanTask(PreferenceStore owner, AtomicReference reference, Context context, String key, boolean defaultValue) {
        this.owner = owner;
        this.reference = reference;
        this.context = context;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public void run() {
        // An absent key yields the default. A value of another type stored under the key makes
        // getBoolean throw ClassCastException, which leaves the reference unchanged.
        this.reference.set(this.owner.getSharedPreferences(this.context).getBoolean(this.key, this.defaultValue));
    }
}
