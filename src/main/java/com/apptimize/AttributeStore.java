/*
 * Holds attributes in one map per store key and answers reads by merging the stores of a scope.
 * Writes go through merge, which builds a fresh map and reports whether anything changed. Reads
 * hand out copies, and every public method locks the store.
 */
package com.apptimize;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the attributes targeting is evaluated on, one map per {@link AttributeKey}. INITIAL holds the defaults the app
 * started with; STORED is the record of the attributes the last processed state saw and takes no part in targeting.
 */
public class AttributeStore {
    /**
     * EnumMap iterates in AttributeKey declaration order, and that order decides which store wins
     * in getFor.
     */
    private final Map<AttributeKey, Map<String, Object>> stores = new EnumMap<AttributeKey, Map<String, Object>>(AttributeKey.class);
    private final String deviceId;

    public AttributeStore(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The scope argument is not consulted; the id passed to the constructor is returned for every
     * scope.
     */
    public String getDeviceId(IdScope scope) {
        return this.deviceId;
    }

    /**
     * Merges the given attributes into the store under key (STORED is replaced as a whole).
     *
     * @return whether the store now differs from before
     */
    public synchronized boolean merge(AttributeKey key, Map<String, Object> attributes) {
        Map<String, Object> old = this.stores.get(key);
        if (old == null) {
            old = Collections.emptyMap();
        }
        Map<String, Object> updated = new HashMap<String, Object>();
        // Other stores keep their old entries, so merge can add or overwrite a key but never
        // remove one; STORED starts empty, so all of its old entries go.
        if (key != AttributeKey.STORED) {
            updated.putAll(old);
        }
        if (attributes != null) {
            updated.putAll(attributes);
        }
        // Example: merging {a=1} into old {a=1} leaves it unchanged and returns false without
        // writing; merging {b=2} makes the store {a=1, b=2}. A missing store merged with null or
        // an empty map also returns false and creates no entry.
        if (updated.equals(old)) {
            return false;
        }
        this.stores.put(key, updated);
        return true;
    }

    public synchronized Object get(AttributeKey key, String name) {
        Map<String, Object> store = this.stores.get(key);
        return store == null ? null : store.get(name);
    }

    public synchronized void clear(AttributeKey key) {
        this.stores.remove(key);
    }

    /**
     * Returns an unmodifiable copy, so later merges do not show through it.
     */
    public synchronized Map<String, Object> getScoped(AttributeKey key) {
        Map<String, Object> store = this.stores.get(key);
        return store == null ? Collections.<String, Object>emptyMap() : Collections.unmodifiableMap(new HashMap<String, Object>(store));
    }

    /** The attributes of the current user. */
    public synchronized Map<String, Object> getCurrent() {
        return getFor(AttributeScope.USER);
    }

    /** The defaults the app started with. */
    public synchronized Map<String, Object> getDefaults() {
        return getScoped(AttributeKey.INITIAL);
    }

    /** The attributes of every store of the scope, later stores overriding earlier ones. */
    public synchronized Map<String, Object> getFor(AttributeScope scope) {
        Map<String, Object> result = new HashMap<String, Object>();
        // For DEVICE, INITIAL comes before TEST_VARIANT, so a test-variant value overrides the
        // default: {x=1} followed by {x=2} gives x=2. For USER, USER_DATES comes last and wins.
        for (Map.Entry<AttributeKey, Map<String, Object>> entry : this.stores.entrySet()) {
            if (entry.getKey().getScope() == scope) {
                result.putAll(entry.getValue());
            }
        }
        return result;
    }

    /** All attributes targeting sees: device attributes (the defaults among them), then user attributes. */
    public synchronized Map<String, Object> getAll() {
        // User values override device values with the same name; STORED, being in SDK scope, is
        // never included.
        Map<String, Object> result = getFor(AttributeScope.DEVICE);
        result.putAll(getFor(AttributeScope.USER));
        return result;
    }
}
