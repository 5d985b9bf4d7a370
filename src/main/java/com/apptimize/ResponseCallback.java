package com.apptimize;

import java.net.HttpURLConnection;

/**
 * The outcome of one request of {@link HttpApiClient}.
 */
public interface ResponseCallback<T> {
    /** 200: the parsed answer and the connection (its headers are still readable). */
    void onSuccess(T result, HttpURLConnection connection);

    /** An error answer or no answer. */
    void onFailure();

    /** The network is off: no request was made, try again later. */
    void onRetry();

    /** 304: what the client has is current. */
    void onComplete();
}
