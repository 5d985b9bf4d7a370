/*
 * Callback interface for a socket connection: each method matches one kind of thing read from it,
 * or one way the connection ends.
 */
package com.apptimize;

/**
 * Receives what a SocketConnection reads: the finished handshake, text and binary messages,
 * the close of the connection (status code and reason) and failures.
 */
interface ResponseListener {

    void onFinished();

    void onText(String data);

    void onBytes(byte[] data);

    void onError(int statusCode, String reason);

    void onFailure(Exception exception);
}
