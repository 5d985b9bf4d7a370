/*
 * Contract for an uploader's state: start and stop, flushing and the signal that a flush ended,
 * the token, recording events with a flush mode, and hearing that a batch was sent.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * The upload state of an {@link EventUploader}.
 */
interface UploadController {
    void start();

    void stop();

    boolean isStopped();

    void flush();

    void signalFlushed();

    void setToken(String token);

    void recordEvent(ServerRequest<?, ?> evt, FlushMode check);

    void onBatchSent(List<JSONObject> batch, HttpURLConnection conn);
}
