/*
 * Holds the DeviceInfo given at construction and hands it out unchanged. report writes one fixed
 * debug line.
 */
package com.apptimize;

import java.util.List;

/**
 * Gives the device information to targeting and is told of the changes a payload makes.
 */
public class DeviceInfoProvider {
    private static final String TAG = DeviceInfoProvider.class.getSimpleName();
    private final DeviceInfo deviceInfo;

    public DeviceInfoProvider(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Always the same instance that was passed to the constructor.
     */
    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public void report(List<String> diff) {
        ApptimizeLog.debug(TAG, "Tracking payload changes");
    }
}
