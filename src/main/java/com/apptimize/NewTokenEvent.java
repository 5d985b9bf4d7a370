/*
 * Builds a batch "newToken" request whose key is the new user token.
 */
package com.apptimize;

/**
 * Records the user token that events carry from now on.
 */
public class NewTokenEvent extends ServerRequest<String, Void> {
    NewTokenEvent() {
        super("newToken", RequestType.BATCH);
    }

    public void setNewToken(String token) {
        // The token is stored as the request's key.
        this.key = token;
    }
}
