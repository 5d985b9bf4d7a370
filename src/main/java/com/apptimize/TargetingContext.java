/*
 * Holds the inputs a targeting condition reads, in final fields set once by the constructor; value
 * sources such as TemplateValueSource fill their placeholders from getAttributes. The collections
 * are kept by reference, so later changes the caller makes to those maps and lists show through
 * the getters.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What targeting conditions are evaluated against at one moment: the user's attributes and defaults, feature flags,
 * the event log, the variant keys of each test, the device, and the priority of the current config.
 */
public class TargetingContext {
    private final AttributeReader attributeReader;
    private final Map<String, Object> attributes;
    private final Map<String, Boolean> featureFlags;
    private final List<Map<String, Object>> eventLog;
    /**
     * Keyed by test, each set holding that test's variant keys.
     */
    private final Map<String, Set<String>> variantKeys;
    private final DeviceInfo deviceInfo;
    private final int priority;

    /**
     * Stores each argument as given, with no copying and no null checks; a null map or list makes
     * the matching getter return null.
     */
    public TargetingContext(AttributeReader attributeReader, Map<String, Object> attributes, Map<String, Object> defaults, Map<String, Boolean> featureFlags, List<Map<String, Object>> eventLog, Map<String, Set<String>> variantKeys, DeviceInfo deviceInfo, int priority) {
        this.attributeReader = attributeReader;
        this.attributes = attributes;
        this.featureFlags = featureFlags;
        this.eventLog = eventLog;
        this.variantKeys = variantKeys;
        this.deviceInfo = deviceInfo;
        this.priority = priority;
    }

    public AttributeReader getAttributeReader() {
        return this.attributeReader;
    }

    /** The attributes conditions and placeholders read, which already hold the defaults under them. */
    public Map<String, Object> getAttributes() {
        return this.attributes;
    }

    public Map<String, Boolean> getFeatureFlags() {
        return this.featureFlags;
    }

    public List<Map<String, Object>> getEventLog() {
        return this.eventLog;
    }

    public Map<String, Set<String>> getVariantKeys() {
        return this.variantKeys;
    }

    /** The device, whose settings name the address template of each remote attribute. */
    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    /** The priority (weight) of the current config, sent with each derived address. */
    public int getPriority() {
        return this.priority;
    }
}
