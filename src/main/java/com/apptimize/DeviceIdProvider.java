/*
 * Reads the ANDROID_ID secure setting through the context's content resolver. The platform returns
 * null when the setting is absent.
 */
package com.apptimize;

import android.content.Context;
import android.provider.Settings;

/** The device's own identifier. */
class DeviceIdProvider {
    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
