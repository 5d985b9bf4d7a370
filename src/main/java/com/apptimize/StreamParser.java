package com.apptimize;

import java.io.InputStream;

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

}
