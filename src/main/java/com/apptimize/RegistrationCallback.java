/*
 * Response handler for device registration. It logs a warning when the request fails and a debug
 * note when the network is off. It does nothing on success or on a 304 answer.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class RegistrationCallback implements ResponseCallback<JSONObject> {
    final GuidRegistrationTask owner;

    RegistrationCallback(GuidRegistrationTask owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(JSONObject result, HttpURLConnection connection) {
    }

    @Override
    public void onFailure() {
        ApptimizeLog.warning(DeviceRegistrar.TAG, "Registration failed");
    }

    @Override
    public void onRetry() {
        ApptimizeLog.debug(DeviceRegistrar.TAG, "Network off, registration not sent");
    }

    @Override
    public void onComplete() {
    }
}
