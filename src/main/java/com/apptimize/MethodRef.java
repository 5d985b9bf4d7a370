/*
 * Describes one view property that can be read and set by name. It uses either a PropertyAdapter
 * or reflection, with a no-argument getter and a one-argument setter that is found through
 * TypeRef. read turns the current value into a form JSONObject accepts, passing it through the
 * BiConverter when there is one, and write does the reverse. Both check the view's class first and
 * throw SkippableBindingException for any other class; reflection failures and values of the wrong
 * kind become BindingException. toJson pairs the name with read's result.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named, changeable property of a view class: how to read it, write it, convert its value to and
 * from JSON, and which setter the app calls to change it (the method that gets hooked).
 *
 * @param <O> the view class
 * @param <V> the property's value type
 * @param <A> the JSON form of the value
 */
public class MethodRef<O, V, A> {
    /**
     * Key for the property name in toJson's object.
     */
    static final String NAME = "name";
    /**
     * Key for the property's JSON value in toJson's object.
     */
    static final String VALUE = "value";

    private final String name;
    private final TypeRef target;
    private final TypeRef value;
    private final String getterName;
    private final PropertyAdapter<V, O> adapter;
    private final BiConverter<A, V> converter;
    private Method hookedMethod;

    /**
     * @param getterName  the no-argument getter, used when there is no adapter
     * @param setterName  the setter the app calls, taking one value of setterParam
     * @param adapter     reads and writes the value; null to use the getter and setter
     * @param converter   JSON form to value and back; null when the value is its own JSON form
     */
    MethodRef(String name, Class<O> ownerType, String getterName, String setterName, Class<?> setterParam,
              Class<V> valueType, PropertyAdapter<V, O> adapter, BiConverter<A, V> converter) {
        this.name = name;
        // The target TypeRef holds the owner type together with the setter's name and parameter
        // type, so write can find the setter through findMethod.
        this.target = new TypeRef(ownerType, setterName, setterParam);
        // This TypeRef only carries the value type that read casts to and toValue checks against;
        // it names no method.
        this.value = new TypeRef(valueType, null);
        this.getterName = getterName;
        this.adapter = adapter;
        this.converter = converter;
    }

    public String getName() {
        return name;
    }

    public TypeRef getTarget() {
        return target;
    }

    public TypeRef getValue() {
        return value;
    }

    public void setHookedMethod(Method method) {
        this.hookedMethod = method;
    }

    /**
     * @return the name and current JSON value of the property, or null if the view has no such property
     */
    public JSONObject toJson(Object view) throws JSONException {
        // Unlike read, a view of another class yields null here rather than an exception.
        if (!target.getType().isInstance(view)) {
            return null;
        }
        return new JSONObject().put(NAME, name).put(VALUE, read(view));
    }

    /**
     * @return the JSON form of the property's current value
     */
    @SuppressWarnings("unchecked")
    public Object read(Object view) throws JSONException {
        O owner = owner(view);
        Object current;
        if (adapter != null) {
            current = adapter.get(owner);
        } else {
            try {
                // getMethod finds public methods only, including inherited ones, looked up on the
                // declared owner type.
                current = target.getType().getMethod(getterName).invoke(owner);
            } catch (NoSuchMethodException e) {
                throw new BindingException(name, e);
            } catch (IllegalAccessException e) {
                throw new BindingException(name, e);
            } catch (InvocationTargetException e) {
                // The getter's own exception is wrapped, not the reflective wrapper around it.
                throw new BindingException(name, e.getCause());
            }
        }
        // Turns a CharSequence that is not a String, such as a StringBuilder, into a String so
        // that the cast and the JSON value work for String properties.
        if (current instanceof CharSequence && value.getType() == String.class) {
            current = current.toString();
        }
        // Null becomes JSONObject.NULL so that toJson keeps the value key; JSONObject.put with
        // null would remove the key.
        if (current == null) {
            return JSONObject.NULL;
        }
        // Without a converter, the value is already its own JSON form.
        if (converter == null) {
            return current;
        }
        // The cast throws ClassCastException if the getter or adapter returns something other than
        // the declared value type.
        return converter.toSource((V) value.getType().cast(current));
    }

    /**
     * Sets the property from its JSON form. A value of the wrong kind is refused.
     */
    public void write(Object view, Object json) throws JSONException {
        O owner = owner(view);
        // The conversion is done before anything is written, so a refused value leaves the view
        // unchanged.
        V converted = toValue(json);
        if (adapter != null) {
            adapter.set(owner, converted);
            return;
        }
        try {
            // IllegalArgumentException comes from invoke when the converted value does not fit
            // setterParam.
            target.findMethod().invoke(owner, converted);
        } catch (NoSuchMethodException e) {
            throw new BindingException(name, e);
        } catch (IllegalAccessException e) {
            throw new BindingException(name, e);
        } catch (IllegalArgumentException e) {
            throw new BindingException(name, e);
        } catch (InvocationTargetException e) {
            throw new BindingException(name, e.getCause());
        }
    }

    @SuppressWarnings("unchecked")
    private V toValue(Object json) throws JSONException {
        if (converter != null) {
            // A JSON value of the wrong kind for the converter is refused with the offending value
            // in the message.
            if (!converter.getSourceClass().isInstance(json)) {
                throw new BindingException(name + ": " + json);
            }
            return converter.toTarget(converter.getSourceClass().cast(json));
        }
        Class<?> type = value.getType();
        // JSON numbers come back as whatever Number class parsing chose, so they are coerced. For
        // example, 3 read as an Integer becomes 3.0f for a Float property, and 2.7 becomes 2 for
        // an Integer property because intValue truncates.
        if (json instanceof Number && type != Number.class) {
            Number number = (Number) json;
            if (type == Integer.class) {
                return (V) Integer.valueOf(number.intValue());
            } else if (type == Float.class) {
                return (V) Float.valueOf(number.floatValue());
            } else if (type == Long.class) {
                return (V) Long.valueOf(number.longValue());
            } else if (type == Double.class) {
                return (V) Double.valueOf(number.doubleValue());
            }
        }
        // Every other case needs an exact instance. JSONObject.NULL, for example, is refused
        // unless the value type accepts it.
        if (!type.isInstance(json)) {
            throw new BindingException(name + ": " + json);
        }
        return (V) json;
    }

    @SuppressWarnings("unchecked")
    private O owner(Object view) {
        // The exception is the skippable kind, so callers can pass over views of another class
        // instead of failing.
        if (!target.getType().isInstance(view)) {
            throw new SkippableBindingException(name + ": " + view);
        }
        return (O) view;
    }
}
