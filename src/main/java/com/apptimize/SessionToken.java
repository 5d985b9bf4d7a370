/*
 * Task whose run calls openSocket on the client, so the socket is opened on whichever thread runs
 * the task.
 */
package com.apptimize;

/**
 * Opens the client's socket off the caller thread.
 */
class SessionToken extends BaseTask {

    final WebSocketClient client;

    SessionToken(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.openSocket();
    }
}
