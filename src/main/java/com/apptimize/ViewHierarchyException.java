/*
 * Checked exception that carries only a message.
 */
package com.apptimize;

/**
 * Thrown when the view hierarchy cannot be described yet (its views are not tracked yet); the capture is retried.
 */
class ViewHierarchyException extends Exception {

    ViewHierarchyException(String message) {
        super(message);
    }
}
