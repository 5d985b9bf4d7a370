/*
 * Lists the operators of targeting conditions and converts them to and from their lower-case wire
 * tokens. INVALID stands for anything else.
 */
package com.apptimize;

/**
 * The operator of a targeting condition. Its wire token is the lower-case constant name.
 */
enum Operator {
    EQUALS, NOT_EQUALS, MATCHES_REGEX, NOT_MATCHES_REGEX, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN,
    LESS_THAN_OR_EQUAL, IS_TRUE, CONTAINS, IN, NOT_IN, INTERSECTS, AND, OR, NOT, IS_UNKNOWN, IS_KNOWN, IS_NULL,
    IS_NOT_NULL, EXISTS, NOT_EXISTS, IS_OPERATOR, IS_NOT_OPERATOR, INVALID;

    /** The operator for a wire token; INVALID when the token is unknown or missing. */
    static Operator fromString(String token) {
        // A null token gives INVALID.
        if (token != null) {
            for (Operator operator : values()) {
                // The comparison ignores case, so "Greater_Than" gives GREATER_THAN. INVALID
                // itself is never matched, so the token "invalid" falls through to the same
                // result.
                if (operator != INVALID && operator.toString().equalsIgnoreCase(token)) {
                    return operator;
                }
            }
        }
        return INVALID;
    }

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.US);
    }
}
