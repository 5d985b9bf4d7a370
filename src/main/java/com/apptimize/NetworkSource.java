/*
 * Passes the outcome of a download back to its ImageLoader, which gets either the bitmap or a
 * failure.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * Hands the outcome of a download by BitmapLoader back to its ImageLoader.
 */
class NetworkSource {
    final ImageLoader loader;

    NetworkSource(ImageLoader loader) {
        this.loader = loader;
    }

    /**
     * @param bitmap the image, or null when it could not be had
     */
    void deliver(URI uri, Bitmap bitmap, int requestId) {
        // A null bitmap counts as a failure.
        if (bitmap == null) {
            loader.onBitmapFailed(uri, requestId);
        } else {
            loader.onBitmapLoaded(uri, bitmap, requestId);
        }
    }
}
