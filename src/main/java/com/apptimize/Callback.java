/*
 * Result handler: onComplete receives the value on success, and onError receives the exception on
 * failure.
 */
package com.apptimize;

interface Callback<T> {
    void onComplete(T result);

    void onError(Exception exception);
}
