/*
 * Converts between an image value and its JSON form, an object holding a uri string. An instance
 * from forRegistry can serialize: it resolves the component's drawable, asks the registry for its
 * URI and registers the drawable. An instance from create adds every URI it deserializes to its
 * queue. Both kinds deserialize, and the ViewComponent they build keeps the registry, if there is
 * one, so it can look its drawable up later.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts image values to and from their JSON form, an object holding the image's URI.
 * Made for a drawable registry (to show and describe images) or for a URI queue (to collect
 * the images that changes refer to).
 */
class ValueSupplier implements BiConverter<JSONObject, ViewComponent> {
    static final String URI_KEY = "uri";

    /**
     * Has neither a registry nor a queue, so serializing with it always throws
     * ConversionException, and the components it deserializes carry no registry.
     */
    static final ValueSupplier counterSource = new ValueSupplier(null, null);

    private final ResultIterator registry;
    private final UriQueue queue;

    private ValueSupplier(ResultIterator registry, UriQueue queue) {
        this.registry = registry;
        this.queue = queue;
    }

    static ValueSupplier forRegistry(ResultIterator registry) {
        return new ValueSupplier(registry, null);
    }

    static ValueSupplier create(UriQueue queue) {
        return new ValueSupplier(null, queue);
    }

    JSONObject serialize(ViewComponent value) throws ConversionException {
        // Only a registry-backed instance can turn a drawable into a URI.
        if (registry == null) {
            throw new ConversionException(URI_KEY);
        }
        try {
            Drawable drawable = value.resolve(registry.getResources());
            URI uri = registry.toUri(drawable);
            registry.register(drawable);
            return new JSONObject().put(URI_KEY, uri.toString());
        } catch (URISyntaxException e) {
            throw new ConversionException(URI_KEY, e);
        } catch (JSONException e) {
            throw new ConversionException(URI_KEY, e);
        }
    }

    ViewComponent deserialize(JSONObject json) throws JSONException {
        URI uri;
        try {
            uri = new URI(json.getString(URI_KEY));
        } catch (URISyntaxException e) {
            // A malformed URI is reported as a BindingException that carries the whole JSON text,
            // not as a JSONException.
            throw new BindingException(json.toString(), e);
        }
        // A queue-backed instance records each URI it reads, and the queue keeps only the first
        // occurrence of each.
        if (queue != null) {
            queue.add(uri);
        }
        // The component starts with no drawable of its own; the registry, null for queue-backed
        // instances, is what resolves it later.
        return new ViewComponent(uri, null, registry);
    }

    @Override
    public ViewComponent toTarget(JSONObject value) throws JSONException {
        return deserialize(value);
    }

    @Override
    public JSONObject toSource(ViewComponent value) {
        try {
            return serialize(value);
        } catch (ConversionException e) {
            // toSource declares no checked exception, so a failed serialization is rethrown
            // wrapped in BindingException.
            throw new BindingException(URI_KEY, e);
        }
    }

    @Override
    public Class<JSONObject> getSourceClass() {
        return JSONObject.class;
    }

    @Override
    public Class<ViewComponent> getTargetClass() {
        return ViewComponent.class;
    }
}
