/*
 * Builds a batch "oldToken" request whose key is the previous user token.
 */
package com.apptimize;

/**
 * Records the user token that events carried until now.
 */
public class OldTokenEvent extends ServerRequest<String, Void> {
    OldTokenEvent() {
        super("oldToken", RequestType.BATCH);
    }

    public void setOldToken(String token) {
        // The token is stored as the request's key.
        this.key = token;
    }
}
