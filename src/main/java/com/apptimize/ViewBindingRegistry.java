/*
 * Keeps method bindings grouped by the class name of each binding's target type, then by binding
 * name, and attaches hook callbacks to the reflected methods behind them. Callers register a
 * MethodRef, optionally hooking it at once, and later resolve a binding for an object by walking
 * up its class hierarchy. collectViewData walks the same hierarchy to turn a View's bindings into
 * a JSON array. Hooking needs the event sink from setEventSink; until it is set, hook attempts
 * only log an error.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewBindingRegistry {
    public static final String logTag =
            ViewBindingRegistry.class.getSimpleName();

    /**
     * The outer key is the name from Class.getName and the inner key is the binding name. A second
     * binding with the same class and name replaces the first.
     */
    private final Map<String, Map<String, MethodRef<?, ?, ?>>> bindingsByClass =
            new HashMap<String, Map<String, MethodRef<?, ?, ?>>>();
    /**
     * Stays null until setEventSink is called, and is handed to each HookCallback that hookMethod
     * creates.
     */
    private ViewAgentRegistry eventSink;
    private static final String[] messages;

    // Log messages are stored XOR-encoded and decoded once at class load.
    static {
        String[] encoded = { "", "", "", "", "", "", "" };
        messages = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 28;
                        break;
                    case 2:
                        key = 76;
                        break;
                    case 3:
                        key = 2;
                        break;
                    default:
                        key = 85;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            messages[i] = new String(chars).intern();
        }
    }

    /**
     * Only logs an error, and never throws, when ImageLoader disallows the name of a binding that
     * returns a Drawable or ViewComponent. register still stores such a binding.
     */
    private static void checkBindable(MethodRef<?, ?, ?> ref) {
        Class<?> returnType = ref.getValue().getType();
        if ((Drawable.class.isAssignableFrom(returnType)
                || ViewComponent.class.isAssignableFrom(returnType))
                && !ImageLoader.isAllowed(ref.getName())) {
            ApptimizeLog.error(logTag, messages[2] + ref.getName() + messages[3]);
        }
    }

    public MethodRef register(MethodRef<?, ?, ?> ref) {
        int count = DebugCounter.count;
        // Bindings are keyed by the declared target type, not by any object's runtime class, so
        // lookups must search superclasses.
        String className = ref.getTarget().getType().getName();

        checkBindable(ref);

        if (!bindingsByClass.containsKey(className)) {
            bindingsByClass.put(className,
                    new HashMap<String, MethodRef<?, ?, ?>>());
        }
        bindingsByClass.get(className).put(ref.getName(), ref);
        if (FlowState.value != 0) {
            count++;
            DebugCounter.count = count;
        }
        return ref;
    }

    /**
     * With an event sink, the callback is added first and then the method is recorded on the ref.
     * Without one, nothing is hooked.
     */
    private void hookMethod(MethodRef<?, ?, ?> ref, Method methodToHook) {
        if (eventSink != null) {
            DeviceFlags.addCallback(
                    methodToHook,
                    new HookCallback(eventSink, ref, methodToHook)
            );
            ref.setHookedMethod(methodToHook);
            if (DebugCounter.count == 0) {
                return;
            }
        }
        ApptimizeLog.error(logTag, messages[1]);
    }

    /**
     * Registration comes before the reflective lookup, so the binding can still be found when the
     * target method is missing. In that case a warning is logged and the ref is returned unhooked.
     */
    public <S,T,V> MethodRef<S, T, V> registerAndHook(MethodRef<S, T, V> ref) {
        register(ref);
        try {
            hookMethod(ref, ref.getTarget().findMethod());
        } catch (NoSuchMethodException e) {
            ApptimizeLog.warningWithThrowable(logTag,
                    messages[0] + ref.getName(), e);
        }

        return ref;
    }

    public void hook(MethodRef<?, ?, ?> ref, Method m) {
        hookMethod(ref, m);
    }

    public MethodRef<?, ?, ?> findBinding(Object target, String named) {
        return findBindingInHierarchy(target.getClass(), named);
    }

    /**
     * Searches upward from the given class, so a binding on a subclass hides an ancestor's binding
     * with the same name. For example, if "text" is registered only on TextView, a lookup for a
     * Button misses on Button and then finds it on TextView. Returns null once the search passes
     * Object.
     */
    private MethodRef<?, ?, ?> findBindingInHierarchy(Class<?> className,
                                                      String named) {
        if (className == null) {
            return null;
        }
        Map<String, MethodRef<?, ?, ?> > classBindings =
                bindingsByClass.get(className.getName());
        if (classBindings != null && classBindings.containsKey(named)) {
            return classBindings.get(named);
        }
        return findBindingInHierarchy(className.getSuperclass(), named);
    }

    /**
     * Starts at the view's runtime class and moves up through each superclass, so subclass
     * bindings come before inherited ones. Unlike findBinding, a name bound on both a class and
     * its ancestor gives two entries. A null toJson result is logged at info level and left out,
     * and a JSONException is logged as an error.
     */
    public JSONArray collectViewData(View target) {
        int count = DebugCounter.count;
        Class<?> targetClass = target.getClass();
        JSONArray collectedViewData = new JSONArray();
        while (targetClass != null) {
            Map<String, MethodRef<?, ?, ?>> classBindings =
                    bindingsByClass.get(targetClass.getName());
            if (classBindings != null || count != 0) {
                for (MethodRef<?, ?, ?> ref : classBindings.values()) {
                    try {
                        JSONObject viewData = ref.toJson(target);
                        if (viewData == null) {
                            ApptimizeLog.info(logTag, String.format(
                                    messages[5],
                                    ref.getName(), target));
                            if (count == 0) {
                                continue;
                            }
                        }
                        collectedViewData.put(viewData);
                    } catch (JSONException e) {
                        ApptimizeLog.errorWithThrowable(logTag, String.format(
                                messages[4],
                                ref.getName(), target), e);
                    } catch (BindingException e) {
                        // Skippable binding failures are only logged when debug logging is enabled
                        if (e instanceof SkippableBindingException
                                && !DebugConfig.debug && count == 0) {
                            continue;
                        }

                        ApptimizeLog.debugWithThrowable(logTag, String.format(
                                messages[6],
                                ref.getName(),
                                target), e);
                    }
                    if (count != 0) {
                        break;
                    }
                }
            }
            targetClass = targetClass.getSuperclass();
            if (count != 0) {
                break;
            }
        }
        return collectedViewData;
    }

    /**
     * Only hooks attempted after this call get callbacks; earlier attempts are not retried.
     */
    public void setEventSink(ViewAgentRegistry saveChannel) {
        eventSink = saveChannel;
    }
}
