/*
 * Runs as a timer task that calls back into WebSocketClient to open the socket.
 */
package com.apptimize;

import java.util.TimerTask;

/**
 * The reconnect scheduled by WebSocketClient: opens the socket again when the timer fires.
 */
class PendingRequestHolder extends TimerTask {

    final WebSocketClient client;

    PendingRequestHolder(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // Runs on the Timer's thread, not on the thread that scheduled it.
        client.openSocket();
    }
}
