/*
 * Owner categories that AttributeKey assigns to each attribute store.
 */
package com.apptimize;

/**
 * Whom a group of attributes belongs to: the current (customer) user, the device and app, or the SDK's own records.
 */
public enum AttributeScope {
    USER, DEVICE, SDK
}
