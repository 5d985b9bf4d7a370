/*
 * Type-dispatching filter: filter checks the item's runtime class and calls evaluate only for
 * instances of the given type.
 */
package com.apptimize;

/**
 * Decides a value for items of one type; items of other types get the default value.
 */
public abstract class BaseFilter<T, R> {
    private final Class<T> type;
    private final R defaultValue;

    protected BaseFilter(Class<T> type, R defaultValue) {
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public R getDefaultValue() {
        return this.defaultValue;
    }

    public R filter(Object item) {
        // isInstance is false for null and true for subclasses, so a null item always gets the
        // default value.
        if (this.type.isInstance(item)) {
            return evaluate(this.type.cast(item));
        }
        return this.defaultValue;
    }

    protected abstract R evaluate(T item);
}
