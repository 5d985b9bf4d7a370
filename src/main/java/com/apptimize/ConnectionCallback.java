/*
 * onReady runs on whichever thread calls ConnectionStarter.start.
 */
package com.apptimize;

/**
 * Called by the ConnectionStarter once a connection may be opened.
 */
interface ConnectionCallback {

    void onReady();
}
