/*
 * Builds SocketConnection instances, passing each the URI, listener and extra headers along with
 * an SSL socket factory taken from the stored context.
 */
package com.apptimize;

import java.net.URI;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Creates the SocketConnection of the live connection; carries the TLS setup used for wss addresses.
 */
public class WebSocketFactory {

    private final SSLContext sslContext;

    public WebSocketFactory(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    SocketConnection create(URI uri, ResponseListener listener, List<?> extraHeaders) {
        // Without an SSLContext, the JVM's default SSL socket factory is handed on instead.
        SSLSocketFactory sslFactory = sslContext != null
                ? sslContext.getSocketFactory()
                : (SSLSocketFactory) SSLSocketFactory.getDefault();
        return new SocketConnection(uri, listener, extraHeaders, sslFactory);
    }
}
