package com.apptimize;

import java.util.TimerTask;

/**
 * The reconnect scheduled by WebSocketClient: opens the socket again when the timer fires.
 */
class ReconnectTask extends TimerTask {

    final WebSocketClient client;

    ReconnectTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.openSocket();
    }
}
