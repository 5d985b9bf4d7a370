/*
 * Loads a class whose name comes from the string table and calls a public static no-argument
 * method on it, unboxing the Boolean it returns. isFeatureEnabled rethrows any failure unchanged.
 * applyIfEnabled records a REFLECTIVE event when the result is true and ignores the four
 * reflective lookup failures.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Looks up an optional class by reflection and applies its result when present.
 */
public class ReflectiveCheck {
    public static Class<?> findTargetClass() throws ClassNotFoundException {
        return Class.forName(decode(s(), 0));
    }

    public static boolean isFeatureEnabled() {
        try   {
            Class clazz = findTargetClass();
            Method m = clazz.getMethod(decode(s(), 1));
            // Passing null as the receiver works only for a static method. A null return throws
            // NullPointerException on unboxing, and applyIfEnabled rethrows it because it is not
            // one of the ignored types.
            return (Boolean) m.invoke(null);
        }
        catch (Throwable t) {
            // This lets checked exceptions such as ClassNotFoundException escape although the
            // method declares none. The throw keyword tells the compiler the method ends here.
            throw rethrowUnchecked(t);
        }
    }

    public static void applyIfEnabled(ApptimizeInstance apptimize) {
        try {
            if (isFeatureEnabled()) {
                // The event is tracked only when the reflective call returned true.
                apptimize.getEventLog().trackEvent(EventType.REFLECTIVE);
            }
        } catch (Exception e) {
            // Only failures of the reflective lookup are ignored
            if (!(e instanceof ClassNotFoundException || e instanceof NoSuchMethodException
                    || e instanceof IllegalAccessException || e instanceof InvocationTargetException)) {
                // Anything else is rethrown unchanged. Errors are not caught at all, since only
                // Exception is caught.
                throw rethrowUnchecked(e);
            }
        }
    }

    /**
     * Rethrows the given throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        // At call sites T is inferred as RuntimeException, and the erased cast never checks, so
        // the original throwable is thrown as is.
        throw (T) t;
    }

    /**
     * XOR-decodes one entry of the obfuscated string table.
     */
    private static String decode(String[] arr, int idx) {
        char[] cs = arr[idx].toCharArray();
        for (int i = 0, len = cs.length; i < len; i++) {
            cs[i] ^= i % 5 == 0 ? 'N' :
                    i % 5 == 1 ? 'x':
                            i % 5 == 2 ? '_' : i % 5 == 3 ? 0x19 : 'O';
        }
        return new String(cs).intern();
    }

    private static String[] s() {
        final String[] obfStr = new String[2];

        obfStr[0] = "\u84b2\u2ff8\u07fa\u4075\u77c6\u06cd\u04f4\u8e96\u05d7\u001c\u07f7\u055a\u12ac";
        obfStr[1] = "\u90a8\u0fb7\u84af\u9967\u6201\u7fe6";

        return obfStr;
    }
}
