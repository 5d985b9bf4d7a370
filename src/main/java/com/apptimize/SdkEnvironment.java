package com.apptimize;

/** The device the SDK runs on, as targeting sees it. */
public final class SdkEnvironment {
    public static final DeviceInfo current = DeviceInfo.current();

    private SdkEnvironment() {
    }
}
