/*
 * Bridges connection events to the ServerMessageHandler. Connecting or disconnecting resets its
 * started flag, connecting also sends a greeting built from the handler's app key, user key and
 * endpoint, and every incoming message goes to handleServerMessage together with the handler's
 * instance.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects the live connection to its ServerMessageHandler: a new connection introduces the app
 * (app key, user key, endpoint) and waits for the server's start message; messages go to the handler.
 */
class TransportListener implements ConnectionListener {

    final ServerMessageHandler owner;

    // hidden message keys and type (kept empty as in the rest of the handler's tables)
    private static final String[] keys = {"", "", "", "", ""};

    TransportListener(ServerMessageHandler handler) {
        this.owner = handler;
    }

    @Override
    public void onConnected() {
        // Started stays false until the server's start message arrives, so a new connection does
        // not carry over the state of the previous one.
        owner.setStarted(false);
        try {
            JSONObject hello = new JSONObject();
            // The first pair is a fixed key and value taken from keys; the next three values come
            // from the handler's fields.
            hello.put(keys[0], keys[1]);
            hello.put(keys[2], owner.appKey);
            hello.put(keys[3], owner.userKey);
            hello.put(keys[4], owner.endpoint);
            owner.transport.send(hello);
        } catch (JSONException e) {
            // On a JSON failure the error is logged, nothing is sent and started stays false.
            ApptimizeLog.errorWithThrowable(ServerMessageHandler.logTag, "", e);
        }
    }

    @Override
    public void onMessage(JSONObject message) {
        owner.handleServerMessage(message, owner.instance);
    }

    @Override
    public void onDisconnected() {
        owner.setStarted(false);
    }
}
