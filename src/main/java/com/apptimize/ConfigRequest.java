/*
 * Parses the config response body as one JSON object; the inherited name and type fields carry the
 * address and the ETag.
 */
package com.apptimize;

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
        return parseJsonObject(content);
    }
}
