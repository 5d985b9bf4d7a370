package com.apptimize;

/**
 * Marks a tracker that follows the app between foreground and background.
 */
public interface ForegroundMonitor {
}
