/*
 * Forwards response events to a WebSocketClient. Completion becomes onOpened, and text and byte
 * messages pass straight through. An error with a status code schedules a reconnect using only the
 * reason, and a failure reports the exception, then disconnects.
 */
package com.apptimize;

class ResponseCallbackAdapter implements ResponseListener {

    final WebSocketClient client;

    ResponseCallbackAdapter(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void onFinished() {
        client.onOpened();
    }

    @Override
    public void onText(String data) {
        client.onTextMessage(data);
    }

    @Override
    public void onBytes(byte[] data) {
        client.onBinaryMessage(data);
    }

    @Override
    public void onError(int statusCode, String reason) {
        client.scheduleReconnect(reason);
    }

    @Override
    public void onFailure(Exception exception) {
        client.onError(exception);
        client.disconnect();
    }
}
