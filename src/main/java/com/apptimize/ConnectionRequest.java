/*
 * The inherited name field carries the address and identifier carries the request body.
 */
package com.apptimize;

import java.io.InputStream;
import java.net.HttpURLConnection;

/** POST whose caller reads the connection itself; the body of the answer is not read. */
class ConnectionRequest extends StreamParser<HttpURLConnection> {

    ConnectionRequest(HttpApiClient client, String url, String body) {
        super(client);
        this.name = url;
        this.identifier = body;
        this.source = ConnectionRequest.class.getSimpleName();
    }

    @Override
    public HttpURLConnection parse(InputStream content) {
        // Never reads the stream and always returns null.
        return null;
    }
}
