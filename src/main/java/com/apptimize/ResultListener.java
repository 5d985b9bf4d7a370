package com.apptimize;

public interface ResultListener {

    boolean isReady();

    void onResult(ForegroundListener callback);
}
