/*
 * Base for per-type variable states. It passes the name and the default flag to ExperimentState
 * with a null value type and a null value, then answers getValue and getValueType from the
 * subclass's getTypedValue and getTypeName instead. It also keeps an ApptimizeInstance and an
 * ExperimentManager for subclasses.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of a dynamic variable of one value type, as the config gives it: its name, its value, and whether the
 * app's default applies. The subclass of each type gives the value and the type name.
 */
public abstract class VariableState extends ExperimentState {
    final ApptimizeInstance context;
    final ExperimentManager resolver;

    protected VariableState(String name, boolean usesDefault, ApptimizeInstance context, ExperimentManager resolver) {
        super(name, null, usesDefault, null);
        this.context = context;
        this.resolver = resolver;
    }

    /** The value of the variable. */
    public abstract Object getTypedValue();

    /** The name of the value type. */
    public abstract String getTypeName();

    /** Writes the fields every variable state has. */
    protected void writeFields(JSONObject json) throws JSONException {
        // The key goes under "name" and the default flag under "usesDefault".
        json.put("name", getKey());
        json.put("usesDefault", usesDefaultValue());
    }

    @Override
    public Object getValue() {
        return getTypedValue();
    }

    @Override
    public Object getValueType() {
        return getTypeName();
    }
}
