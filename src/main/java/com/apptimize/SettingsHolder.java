package com.apptimize;

/** Who a {@link DefaultSettingsJson} is made for. */
class SettingsHolder {
}
