/*
 * Holds the user's own choice for tests and whether that choice is forced.
 */
package com.apptimize;

/**
 * The user's own choice for tests: an override (on or off) when one was made, and whether the user opted in for good.
 */
public class OptInOverride {
    /**
     * This is three-valued: null means the user made no choice, and true or false is the choice
     * made.
     */
    private final Boolean override;
    private final boolean forced;

    public OptInOverride(Boolean override, boolean forced) {
        this.override = override;
        this.forced = forced;
    }

    public boolean hasOverride() {
        return this.override != null;
    }

    public Boolean getOverride() {
        return this.override;
    }

    public boolean isForced() {
        return this.forced;
    }
}
