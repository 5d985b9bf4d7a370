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
class ImageUriConverter implements BiConverter<JSONObject, ImageValue> {
    static final String URI_KEY = "uri";

    static final ImageUriConverter counterSource = new ImageUriConverter(null, null);

    private final DrawableRegistry registry;
    private final UriQueue queue;

    private ImageUriConverter(DrawableRegistry registry, UriQueue queue) {
        this.registry = registry;
        this.queue = queue;
    }

    static ImageUriConverter forRegistry(DrawableRegistry registry) {
        return new ImageUriConverter(registry, null);
    }

    static ImageUriConverter create(UriQueue queue) {
        return new ImageUriConverter(null, queue);
    }

    JSONObject serialize(ImageValue value) throws ConversionException {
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

    ImageValue deserialize(JSONObject json) throws JSONException {
        URI uri;
        try {
            uri = new URI(json.getString(URI_KEY));
        } catch (URISyntaxException e) {
            throw new BindingException(json.toString(), e);
        }
        if (queue != null) {
            queue.add(uri);
        }
        return new ImageValue(uri, null, registry);
    }

    @Override
    public ImageValue toTarget(JSONObject value) throws JSONException {
        return deserialize(value);
    }

    @Override
    public JSONObject toSource(ImageValue value) {
        try {
            return serialize(value);
        } catch (ConversionException e) {
            throw new BindingException(URI_KEY, e);
        }
    }

    @Override
    public Class<JSONObject> getSourceClass() {
        return JSONObject.class;
    }

    @Override
    public Class<ImageValue> getTargetClass() {
        return ImageValue.class;
    }
}
