/*
 * Process-wide registry of declared variables, keyed by name in order of first registration, with
 * a list per name so that one name can hold variables of several value types. Both methods
 * synchronize on the class.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Every {@link ApptimizeVar} the app has declared, by name. */
final class VariableRegistry {
    private static final Map<String, List<ApptimizeVar>> variables = new LinkedHashMap<String, List<ApptimizeVar>>();

    private VariableRegistry() {
    }

    static synchronized void register(ApptimizeVar variable) {
        List<ApptimizeVar> list = variables.get(variable.name);
        if (list == null) {
            list = new ArrayList<ApptimizeVar>();
            variables.put(variable.name, list);
        }
        // A later variable with the same name and an equal value type is ignored, so each name
        // holds at most one variable per type; for example, two string variables named "color"
        // keep only the first.
        for (ApptimizeVar known : list) {
            if (known.valueType.equals(variable.valueType)) {
                return;
            }
        }
        list.add(variable);
    }

    static synchronized Map<String, List<ApptimizeVar>> getAll() {
        return new LinkedHashMap<String, List<ApptimizeVar>>(variables);
    }
}
