package com.apptimize;

public interface ForegroundSource {

    boolean isInBackground();

    void addListener(ForegroundListener callback);
}
