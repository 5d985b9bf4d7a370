/*
 * Three notifications in the live connection's life; messages arrive as parsed JSON objects.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Told by WebSocketClient when the live connection opens, brings a message, and closes.
 */
interface ConnectionListener {

    void onConnected();

    void onMessage(JSONObject message);

    void onDisconnected();
}
