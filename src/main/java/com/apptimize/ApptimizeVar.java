/*
 * Typed dynamic variables: each factory builds an instance holding its name, type tag and default,
 * and registers it with VariableRegistry during construction. Reading goes through VarProvider,
 * and the value comes from the variable that the provider returns.
 */
package com.apptimize;

/**
 * A dynamic variable the app declares with a default; its value is the config's when the user is enrolled in a
 * variant that sets it. Each variable is registered by name so that the dashboard can list them.
 */
public class ApptimizeVar<T> {
    /**
     * Type tags stored in valueType; each factory picks the tag that matches its Java type.
     */
    static final String TYPE_STRING = "string";
    static final String TYPE_INTEGER = "int";
    static final String TYPE_DOUBLE = "double";

    final String name;
    final String valueType;
    final T defaultValue;
    final String variantName;
    /** The value last resolved for this user. */
    volatile T value;

    /**
     * Registration is the last step, so the instance is fully initialised when VariableRegistry
     * receives it; every call registers a new instance, even for a name already used.
     */
    ApptimizeVar(String name, String valueType, T defaultValue, String variantName) {
        this.name = name;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
        this.variantName = variantName;
        // Starts at the default until a resolved value replaces it.
        this.value = defaultValue;
        VariableRegistry.register(this);
    }

    /**
     * Every factory passes a null variantName.
     */
    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        return new ApptimizeVar<String>(name, TYPE_STRING, defaultValue, null);
    }

    public static ApptimizeVar<Integer> createInteger(String name, Integer defaultValue) {
        return new ApptimizeVar<Integer>(name, TYPE_INTEGER, defaultValue, null);
    }

    public static ApptimizeVar<Double> createDouble(String name, Double defaultValue) {
        return new ApptimizeVar<Double>(name, TYPE_DOUBLE, defaultValue, null);
    }

    public String name() {
        return this.name;
    }

    /** The value for this user: the config's when enrolled, else the default. */
    public T value() {
        // The cast assumes the provider returns a variable of the same T; the value read belongs
        // to that object, which need not be this one.
        @SuppressWarnings("unchecked")
        ApptimizeVar<T> resolved = (ApptimizeVar<T>) new VarProvider(this).get();
        return resolved.value;
    }
}
