/*
 * Six connection states with no behavior of their own.
 */
package com.apptimize;

/**
 * States of the live dashboard connection kept by WebSocketClient.
 */
enum ConnectionState {
    NOT_STARTED,
    STARTING,
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    RECONNECT_SCHEDULED
}
