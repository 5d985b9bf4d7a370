/*
 * Holds two flags, whether items are muted and whether they are forced on, and exposes the first
 * as its negation.
 */
package com.apptimize;

/**
 * Whether items are muted, and whether they are forced on whatever else says.
 */
public class MuteRules {
    private final boolean muted;
    private final boolean forcedOn;

    public MuteRules(boolean muted, boolean forcedOn) {
        this.muted = muted;
        this.forcedOn = forcedOn;
    }

    public boolean isUnmuted() {
        return !this.muted;
    }

    public boolean isForcedOn() {
        return this.forcedOn;
    }
}
