/*
 * Immutable pair of server addresses, fixed at construction without checks, so either address may
 * be null.
 */
package com.apptimize;

/** Where the client downloads the config from and registers the device. */
public class ClientSettings {
    private final String configUrl;
    private final String registrationUrl;

    public ClientSettings(String configUrl, String registrationUrl) {
        this.configUrl = configUrl;
        this.registrationUrl = registrationUrl;
    }

    public String getRegistrationUrl() {
        return this.registrationUrl;
    }

    public String getConfigUrl() {
        return this.configUrl;
    }
}
