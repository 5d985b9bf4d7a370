/*
 * Holds the app key and an HTTP client. register queues one RegistrationPostTask per call.
 */
package com.apptimize;

/**
 * Registers this device's GUID with the server under the app key, on the SDK's executor.
 */
public class DeviceRegistrar {
    static final String TAG = DeviceRegistrar.class.getSimpleName();
    final String key;
    private final HttpApiClient apiClient;

    public DeviceRegistrar(String key, HttpApiClient apiClient) {
        this.key = key;
        this.apiClient = apiClient;
    }

    public void register(String guid) {
        // Returns at once, and the POST runs later on the shared executor. Each call submits a new
        // task, so repeated calls post repeatedly.
        ThreadPools.executor.submit(new RegistrationPostTask(this, this.apiClient, guid));
    }
}
