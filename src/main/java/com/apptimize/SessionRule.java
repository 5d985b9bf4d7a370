/*
 * An immutable flag set once in the constructor, so a change needs a new instance.
 */
package com.apptimize;

/**
 * Whether the items of sessions are switched on.
 */
public class SessionRule {
    private final boolean enabled;

    public SessionRule(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
