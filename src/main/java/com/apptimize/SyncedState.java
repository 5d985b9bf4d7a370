package com.apptimize;

public interface SyncedState {

    public void start();
    public void stop();

    public long getChecksum();
    public void reset();
}
