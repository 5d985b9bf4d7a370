/*
 * A StreamParser for a POST. The constructor stores the URL as name, the body as identifier and
 * this class's simple name as source, and parse reads the response as a JSONObject.
 */
package com.apptimize;

import java.io.InputStream;

import org.json.JSONObject;

/** POST of events; the answer is a JSON object. */
class EventsRequest extends StreamParser<JSONObject> {

    EventsRequest(HttpApiClient client, String url, String body) {
        super(client);
        this.name = url;
        this.identifier = body;
        this.source = EventsRequest.class.getSimpleName();
    }

    @Override
    public JSONObject parse(InputStream content) {
        return parseJsonObject(content);
    }
}
