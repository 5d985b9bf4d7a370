/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.apptimize;

/**
 * A bucketing rule that cannot be applied.
 */
public class RuleException extends Exception {
    public RuleException(String message) {
        super(message);
    }
}
