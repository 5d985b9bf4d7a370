/*
 * Parses the body of a keys request. It reads the whole stream, decodes it as UTF-8 and adds each
 * entry of the JSON array to a set, so duplicate keys collapse to one.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/** GET of a set of keys, answered as a JSON array of strings. */
class KeysRequest extends StreamParser<Set<String>> {

    KeysRequest(HttpApiClient client, String url) {
        super(client);
        this.name = url;
        this.source = KeysRequest.class.getSimpleName();
    }

    @Override
    public Set<String> parse(InputStream content) {
        Set<String> keys = new HashSet<>();
        try {
            // On a read or parse failure the warning is logged and the keys gathered so far are
            // returned. A bad body therefore gives a partial or empty set, never an exception.
            JSONArray array = new JSONArray(new String(CryptoUtil.readFully(content), "UTF-8"));
            for (int i = 0; i != array.length(); ++i) {
                keys.add(array.getString(i));
            }
        } catch (IOException | JSONException e) {
            ApptimizeLog.warningWithThrowable(HttpApiClient.logTag, this.source, e);
        }
        return keys;
    }
}
