/*
 * Callback interface for dashboard session messages: onRefresh carries nothing, and each other
 * method gets the whole message object of its kind.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Receives the dashboard's session messages that ServerMessageHandler passes on.
 */
interface ServerEventListener {

    void onRefresh();

    void onCodeBlockDefined(JSONObject message);

    void onValues(JSONObject message);

    void onCount(JSONObject message);

    void onFinish(JSONObject message);

    void onCodeBlockEnd(JSONObject message);

    void onStart(JSONObject message);
}
