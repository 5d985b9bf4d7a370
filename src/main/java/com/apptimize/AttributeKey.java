/*
 * Names each attribute store and fixes the scope it belongs to; stores of one scope are read
 * together as a group.
 */
package com.apptimize;

/**
 * The stores attributes are kept in. User-scoped stores are cleared when the customer user id changes.
 */
public enum AttributeKey {
    USER(AttributeScope.USER),
    INITIAL(AttributeScope.DEVICE),
    STORED(AttributeScope.SDK),
    TEST_VARIANT(AttributeScope.DEVICE),
    USER_PROFILE(AttributeScope.USER),
    USER_GOALS(AttributeScope.USER),
    USER_COUNTS(AttributeScope.USER),
    USER_DATES(AttributeScope.USER);

    /**
     * Fixed per constant; AttributeStore.getFor selects stores by this value.
     */
    private final AttributeScope scope;

    AttributeKey(AttributeScope scope) {
        this.scope = scope;
    }

    public AttributeScope getScope() {
        return this.scope;
    }
}
