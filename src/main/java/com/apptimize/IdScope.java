/*
 * Single-value enum whose current always returns DEVICE, so every id request uses the device
 * scope.
 */
package com.apptimize;

/**
 * The scope an id is asked for. Events carry the id of the device they were recorded on.
 */
public enum IdScope {
    DEVICE;

    public static IdScope current() {
        return DEVICE;
    }
}
