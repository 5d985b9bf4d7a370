package com.apptimize;

/**
 * Opens the client's socket off the caller thread.
 */
class OpenSocketTask extends BaseTask {

    final WebSocketClient client;

    OpenSocketTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.openSocket();
    }
}
