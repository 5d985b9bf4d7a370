/*
 * Holds one callback under this object's lock. start copies it inside the lock and calls it
 * outside, so onReady runs without the monitor held, and a concurrent stop cannot turn it null
 * mid-call.
 */
package com.apptimize;

/**
 * Starts the opening of the live connection: once started it hands over to its callback;
 * stopping detaches the callback until the next start.
 */
class ConnectionStarter {

    private ConnectionCallback callback;

    synchronized void setCallback(ConnectionCallback callback) {
        this.callback = callback;
    }

    void start() {
        ConnectionCallback current;
        synchronized (this) {
            current = this.callback;
        }
        // With no callback set, or after stop, start does nothing.
        if (current != null) {
            current.onReady();
        }
    }

    synchronized void stop() {
        this.callback = null;
    }
}
