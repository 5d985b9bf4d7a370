/*
 * Maps drawables to URIs and back: after register, drawableFor can find a drawable again by the
 * URI that toUri gives it.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Gives drawables stable URIs, so they can be serialized and found again.
 */
public interface ResultIterator {
    URI toUri(Drawable drawable) throws URISyntaxException;

    void register(Drawable drawable);

    Drawable drawableFor(URI uri);

    Resources getResources();
}
