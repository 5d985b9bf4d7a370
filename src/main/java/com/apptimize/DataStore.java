/*
 * Hands out transactions; DatabaseHelper returns a new DatabaseTransaction on each call.
 */
package com.apptimize;

/**
 * A store that hands out transactions.
 */
public interface DataStore {
    StoreTransaction beginTransaction();
}
