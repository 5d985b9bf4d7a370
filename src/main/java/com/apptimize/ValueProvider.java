/*
 * Base for value getters; it stores a name computed once per instance by
 * InvocationListenerHolder.nameOf.
 */
package com.apptimize;

abstract public class ValueProvider<E> implements ValueGetter<E> {
    public String getName() {
        return name;
    }

    private String name = InvocationListenerHolder.nameOf(this);
}
