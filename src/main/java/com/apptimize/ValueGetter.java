/*
 * Supplies one value of type E, read through get.
 */
package com.apptimize;

interface ValueGetter<E> {
    E get();
}
