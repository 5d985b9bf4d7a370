/*
 * Reads the stored install id. When none is stored, it makes a random UUID and writes it through
 * the editor. Either way it then publishes the id through the shared AtomicReference, so the
 * caller can read the id once apply returns.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Reads the install id from the preferences, creating and storing a new one the first time. */
class InstallIdOperation implements PreferenceEdit {
    final AtomicReference<String> installIdRef;

    InstallIdOperation(AtomicReference<String> installIdRef) {
        this.installIdRef = installIdRef;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        String installId = preferences.getString(AppEnvironment.strings[33], null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            // This only queues the write on the editor; the id is persisted when the caller
            // commits or applies that editor.
            editor.putString(AppEnvironment.strings[33], installId);
        }
        this.installIdRef.set(installId);
    }
}
