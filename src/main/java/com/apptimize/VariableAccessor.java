/*
 * Static helpers that read the fields of an ApptimizeVar, so the rest of the SDK reads them in one
 * place; the private constructor prevents instances.
 */
package com.apptimize;

/** What the SDK reads of an app's {@link ApptimizeVar}. */
final class VariableAccessor {
    private VariableAccessor() {
    }

    static <T> T getDefaultValue(ApptimizeVar<T> variable) {
        return variable.defaultValue;
    }

    /** The key the config's assignments name the variable by. */
    static String getKey(ApptimizeVar<?> variable) {
        // Only the variable's name feeds the key; the other two parts passed to Config.buildKey
        // are null.
        return Config.buildKey(null, null, variable.name);
    }

    static Object getValueType(ApptimizeVar<?> variable) {
        return variable.valueType;
    }

    static String getVariantName(ApptimizeVar<?> variable) {
        return variable.variantName;
    }

    static String getName(ApptimizeVar<?> variable) {
        return variable.name;
    }

    static Object getValue(ApptimizeVar<?> variable) {
        return variable.value;
    }
}
