/*
 * getKey is the lowercased constant name, so ATTRIBUTE_CHANGE gives attribute_change. getV3Prefix
 * appends Config.SEPARATOR to that key.
 */
package com.apptimize;

/**
 * The kinds of events: those the app tracks (EVENT, SCREEN, SESSION_START, ATTRIBUTE_CHANGE, PAGE_VIEW) and the
 * SDK's own diagnostic events that {@link EventLog} logs.
 */
public enum EventType {
    EVENT, SCREEN, SESSION_START, ATTRIBUTE_CHANGE, ATTRIBUTE_UPDATE, PAGE_VIEW,
    SDK_DISABLED, UNTRUSTED_DEBUG_CERTIFICATE, REFLECTIVE, SAVED_CONFIG, USER_SET_CHANGED, EMPTY_REQUEST_BODY,
    LIST_ITEM_ON_CONTAINER, DEFERRED, POLL_CHANGE, VARIABLE_MISMATCH, PARSE_ERROR;

    /** The key under which the event's kind is sent. */
    public String getKey() {
        return name().toLowerCase();
    }

    /** The prefix of the metric a tracked event of this kind counts under. */
    public String getV3Prefix() {
        // Renaming a constant changes both its key and its prefix, and with them the metric it
        // counts under.
        return getKey() + Config.SEPARATOR;
    }
}
