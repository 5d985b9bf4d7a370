/*
 * Collects reflective methods under chosen names for one target object and turns them into a
 * dispatcher-backed loader. registerMethod makes each method accessible and stores it, replacing
 * any earlier entry with the same name, and returns this for chaining. createInvoker gives the
 * target and the map to a MethodDispatcher, builds a second wrapper through ReflectiveLoader that
 * registers one dispatcher method, and pairs the two in a FallbackLoader. The strings in names are
 * produced by decode when the class initialises.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectiveProxy {
    private Map<String, Method> methods = new HashMap<String, Method>();
    private Object target;

    public ReflectiveProxy(Object target) {
        this.target = target;
    }

    public ReflectiveProxy registerMethod(String methodName, Method method) {
        // Making the method accessible here lets private or otherwise inaccessible methods be
        // invoked later through the dispatcher.
        method.setAccessible(true);
        methods.put(methodName, method);

        return this;
    }

    /**
     * Returns null after logging if the dispatcher method lookup throws NoSuchMethodException, so
     * callers must handle a null result.
     */
    public FallbackLoader createInvoker(ProcessContext factory) {
        try {
            MethodDispatcher invoker = new MethodDispatcher(target, methods);
            ReflectiveLoader bucketBuilder = new ReflectiveLoader(invoker);
            // The wrapper's class name is the target's runtime class name with names[2] appended.
            EventBucket wrappedInvoker = bucketBuilder
                    .withClassName(target.getClass().getName() + names[2])
                    .registerMethod(names[0],
                            MethodDispatcher.class.getDeclaredMethod("", String.class, Object[].class)
                    )
                    .createBucket(factory);
            return new FallbackLoader(invoker, wrappedInvoker);
        } catch (NoSuchMethodException e) {
            ApptimizeLog.errorForcedWithThrowable(FallbackLoader.TAG, names[1], e);
        }

        return null;
    }

    /**
     * Decoded once during class initialisation.
     */
    static final String[] names = decode(new String[] {"", "", ""});

    // each character is XORed with a key that repeats every five characters
    private static String[] decode(String[] encoded) {
        // Each string is decoded on its own, and the key position restarts at zero for every
        // string. For example, character index 7 uses case 7%5=2, which is key 20.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 85;
                        break;
                    case 2:
                        key = 20;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 6;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning makes equal decoded strings share one instance.
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }
}
