package com.apptimize;

import java.util.List;

/**
 * Gives the device information to targeting and keeps the changes the last payload made.
 */
public class DeviceInfoProvider {
    private static final String TAG = DeviceInfoProvider.class.getSimpleName();
    private final DeviceInfo deviceInfo;
    private volatile List<String> lastDiff;

    public DeviceInfoProvider(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public void report(List<String> diff) {
        this.lastDiff = diff;
        ApptimizeLog.debug(TAG, "Tracking payload changes");
    }

    public List<String> getLastDiff() {
        return this.lastDiff;
    }
}
