/*
 * Connection callback bound to one WebSocketClient; its only action is that onReady submits to
 * that client's connection factory.
 */
package com.apptimize;

/**
 * WebSocketClient's ConnectionCallback: once a connection may be opened, the socket is opened on the pool.
 */
class ClientConnectionCallback implements ConnectionCallback {

    final WebSocketClient client;

    ClientConnectionCallback(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void onReady() {
        client.connectionFactory.submit();
    }
}
