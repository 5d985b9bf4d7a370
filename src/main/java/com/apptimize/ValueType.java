/*
 * Seven operand kinds, with INVALID as the kind outside the other six.
 */
package com.apptimize;

/**
 * The kind of operand an operator takes: one value, a list, a set, a map, sub-conditions, or an attribute name.
 */
enum ValueType {
    SINGLE, LIST, SET, MAP, COMPOUND, ATTRIBUTE, INVALID
}
