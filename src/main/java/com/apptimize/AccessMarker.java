package com.apptimize;

/** Marker argument of the constructor that PollingThread's owner calls (a synthetic accessor). */
final class AccessMarker {
}
