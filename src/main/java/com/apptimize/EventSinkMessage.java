/*
 * Immutable pair of an int request code and an untyped payload, both fixed at construction.
 */
package com.apptimize;

/**
 * A message handed to an event sink: what it asks for, and its data.
 */
class EventSinkMessage {
    final int what;
    final Object data;

    EventSinkMessage(int what, Object data) {
        this.what = what;
        this.data = data;
    }
}
