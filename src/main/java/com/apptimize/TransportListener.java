package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects the live connection to its ServerMessageHandler: a new connection introduces the app
 * (app key, user key, endpoint) and waits for the server's start message; messages go to the handler.
 */
class TransportListener implements ConnectionListener {

    final ServerMessageHandler this$0;

    // hidden message keys and type (kept empty as in the rest of the handler's tables)
    private static final String[] keys = {"", "", "", "", ""};

    TransportListener(ServerMessageHandler handler, Object unused) {
        this.this$0 = handler;
    }

    @Override
    public void onConnected() {
        this$0.setStarted(false);
        try {
            JSONObject hello = new JSONObject();
            hello.put(keys[0], keys[1]);
            hello.put(keys[2], this$0.appKey);
            hello.put(keys[3], this$0.userKey);
            hello.put(keys[4], this$0.endpoint);
            this$0.transport.send(hello);
        } catch (JSONException e) {
            ApptimizeLog.errorWithThrowable(ServerMessageHandler.logTag, "", e);
        }
    }

    @Override
    public void onMessage(JSONObject message) {
        this$0.handleServerMessage(message, this$0.callbacks);
    }

    @Override
    public void onDisconnected() {
        this$0.setStarted(false);
    }
}
