/*
 * Image value of a view property: either a drawable given directly or a URI for the registry to
 * look up. resolve prefers the drawable, then the registry; when neither yields one it throws
 * SkippableBindingException with the URI text.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;

/**
 * An image value of a view property: a drawable at hand, or the URI of one that the image loader holds.
 */
public class ViewComponent {
    private final URI uri;
    private final Drawable drawable;
    private final ResultIterator registry;

    ViewComponent(URI uri, Drawable drawable, ResultIterator registry) {
        this.uri = uri;
        this.drawable = drawable;
        this.registry = registry;
    }

    public URI getUri() {
        return uri;
    }

    /**
     * @param resources not needed: the drawable is at hand or held by the registry
     * @return the drawable
     * @throws BindingException when the image of the URI has not been loaded
     */
    public Drawable resolve(Resources resources) {
        if (drawable != null) {
            return drawable;
        }
        // With no registry, as for components built by the counterSource supplier, a URI alone
        // never resolves.
        Drawable found = registry == null ? null : registry.drawableFor(uri);
        if (found == null) {
            throw new SkippableBindingException(String.valueOf(uri));
        }
        return found;
    }
}
