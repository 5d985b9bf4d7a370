/*
 * Contract for components that can be started, stopped, reset and checksummed.
 */
package com.apptimize;

public interface LifecycleListener {

    public void start();
    public void stop();

    public long getChecksum();
    public void reset();
}
