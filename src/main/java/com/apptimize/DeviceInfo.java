/*
 * Carries a one-line device summary and a mutable map of URL templates per attribute.
 */
package com.apptimize;

import android.os.Build;

/**
 * What the requests tell of the device.
 */
public class DeviceInfo {
    final String summary;

    public DeviceInfo(String summary) {
        this.summary = summary;
    }

    public static DeviceInfo current() {
        // Builds the summary as manufacturer, a space, the model, then "; Android " and the
        // release. For example, maker M, model X and release 13 give "M X; Android 13".
        return new DeviceInfo(Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE);
    }

    /** Address template of each remote attribute, by attribute name (filled from the settings). */
    final java.util.Map<String, String> attributeUrls = new java.util.HashMap<String, String>();

    public java.util.Map<String, String> getUrls() {
        // Returns the live map, not a copy, so a change made by one caller is seen by every holder
        // of this DeviceInfo.
        return this.attributeUrls;
    }
}
