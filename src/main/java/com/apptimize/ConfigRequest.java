package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/** GET of the config; sends the ETag of the config the client has. */
class ConfigRequest extends StreamParser<JSONObject> {

    ConfigRequest(HttpApiClient client, String url, String eTag) {
        super(client);
        this.name = url;
        this.type = eTag;
        this.source = ConfigRequest.class.getSimpleName();
    }

    @Override
    public JSONObject parse(InputStream content) {
        try {
            return httpApiClient.parseJson(content);
        } catch (IOException e) {
            ApptimizeLog.warningWithThrowable(HttpApiClient.logTag, this.source, e);
            return null;
        }
    }
}
