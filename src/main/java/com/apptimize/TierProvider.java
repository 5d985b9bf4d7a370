/*
 * Exposes three status queries: pending, finished and cancelled.
 */
package com.apptimize;

public interface TierProvider {

    boolean isPending();

    boolean isFinished();

    boolean isCancelled();
}
