package com.apptimize;

/** Told when the SDK's state moves from one value to another, here or in another process. */
interface StateChangeHandler {
    void onStateChange(Object from, Object to, boolean onOtherProcess);
}
