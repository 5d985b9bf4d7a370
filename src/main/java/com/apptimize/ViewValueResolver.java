/*
 * Resolves a view attribute to a value. It looks up the attribute's binding in the registry,
 * returns the cached value for that binding if there is one, and otherwise reads it from the view.
 * A missing binding yields Boolean false, while read failures are logged and yield null.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

/**
 * Implementation of ViewValueSource, resolves values of views using a ViewBindingRegistry.
 */
public class ViewValueResolver implements ViewValueSource {
    private ViewBindingRegistry context;
    private View view;
    private Map<MethodRef<?,?,?>, Object> valueCache;

    public ViewValueResolver(ViewBindingRegistry context, View view, Map<MethodRef<?, ?, ?>, Object> valueCache) {
        this.context = context;
        this.view = view;
        this.valueCache = valueCache;
    }

    @Override
    public Object getValue(String attributeName) {
        MethodRef<?, ?, ?> ref = context.findBinding(view, attributeName);
        if (ref == null) {
            // Returns Boolean false here, which differs from the null returned when a read fails.
            return false;
        }

        try{
            // containsKey is used rather than checking get for null, so a cached null is returned
            // as null without reading the view.
            if (valueCache.containsKey(ref)) {
                return valueCache.get(ref);
            }
            else {
                return ref.read(view);
            }
        } catch (JSONException e) {
            ApptimizeLog.infoForcedWithThrowable(logTag, String.format(strings[0], attributeName, view), e);
            return null;
        } catch (BindingException e) {
            ApptimizeLog.infoForcedWithThrowable(logTag, String.format(strings[1], attributeName, view), e);
            return null;
        }
    }

    /**
     * The tag is the interface's simple name, not this class's.
     */
    private static final String logTag = ViewValueSource.class.getSimpleName();
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        decoded[0] = unmask("");
        decoded[1] = unmask("");
        strings = decoded;
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String unmask(String masked) {
        // Uses the same XOR scheme as the other tables, with this class's own five keys chosen by
        // i % 5.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
