package com.apptimize;

/** What the watchdog saw: the main thread's stack ({@code baseUrl}) and the SDK thread's ({@code servicePath}). */
class UrlParts {
    final String baseUrl;
    final String servicePath;

    UrlParts(String baseUrl, String servicePath) {
        this.baseUrl = baseUrl;
        this.servicePath = servicePath;
    }
}
