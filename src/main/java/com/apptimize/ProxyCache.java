package com.apptimize;

/**
 * Caches {@link ExperimentItem} instances by name, classes and version.
 */
public class ProxyCache {
    private static final String[] strings;

    private static final BoundedCache<MemberKey, ExperimentItem> cache = new BoundedCache<MemberKey, ExperimentItem>(10000);

    static {
        String[] table = new String[2];
        table[1] = decode("~k@5{w/ch$&hsin\u0003%;p%\u007f6zw8kh+cd\u0004!>hw+!\roIh");
        table[0] = decode("~k@5{w/ch$&hsin\u0003%;p%\u007f6zS+mu\u0003 +ATt");
        strings = table;
    }

    /**
     * Undoes the XOR encoding of the string table.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Returns the cached item for the given name and classes, creating it if needed.
     * @param name item name
     * @param instanceClass target class
     * @param proxyClass proxy class
     * @return the cached item
     */
    public static ExperimentItem getOrCreate(String name, Class<?> instanceClass, Class<?> proxyClass) {
        return getOrCreateVersioned(name, instanceClass, proxyClass, null);
    }

    public static ExperimentItem getOrCreateVersioned(String name, Class<?> instanceClass, Class<?> proxyClass, Integer version) {
        try {
            if(name == null) {
                throw new IllegalStateException(ProxyCache.strings[1]);
            }
        }
        catch(IllegalStateException e) {
            throw e;
        }

        try {
            if(instanceClass == null) {
                throw new IllegalStateException(ProxyCache.strings[0]);
            }
        }
        catch(IllegalStateException e) {
            throw e;
        }

        MemberKey key = new MemberKey(name, instanceClass, proxyClass, version);
        ExperimentItem proxy = ProxyCache.cache.get(key);
        if(proxy == null) {
            proxy = new ExperimentItem(new ItemDefinition(name, instanceClass, proxyClass, version));
            ProxyCache.cache.put(key, proxy);
        }

        return proxy;
    }
}
