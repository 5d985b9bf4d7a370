/*
 * Stores the four fields as entries of the map itself under fixed string keys. A null argument is
 * stored as a null value.
 */
package com.apptimize;

/**
 * Definition of a cached member item: its name, the class that owns it, the proxy class and a version.
 */
class ItemDefinition extends java.util.HashMap<String, Object> {
    ItemDefinition(String name, Class<?> ownerType, Class<?> proxyType, Integer version) {
        put("name", name);
        put("ownerType", ownerType);
        put("proxyType", proxyType);
        put("version", version);
    }
}
