/*
 * Abstract base for parsers that turn an InputStream into a T through parse, sharing an
 * HttpApiClient and four public text fields that start as null.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

abstract class StreamParser<T>
{
    final HttpApiClient httpApiClient;

    public String type;
    public String name;
    public String identifier;
    public String source;

    StreamParser(HttpApiClient dispatcher)
    {
        this.httpApiClient = dispatcher;
        name = null;
        type = null;
        identifier = null;
        source = null;
    }

    public abstract T parse(InputStream content);

    /** The content as a JSON object; null, with a warning, when it cannot be read. */
    JSONObject parseJsonObject(InputStream content)
    {
        try
        {
            return httpApiClient.parseJson(content);
        }
        catch (IOException e)
        {
            // The source field is used as the log message, so it is null here unless a subclass
            // has set it.
            ApptimizeLog.warningWithThrowable(HttpApiClient.logTag, this.source, e);
            return null;
        }
    }

}
