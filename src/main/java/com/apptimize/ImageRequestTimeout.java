/*
 * Timer task bound to one URI: when it fires it tells the image loader that URI failed, then
 * submits a ClearPendingTask for itself through the threading factory.
 */
package com.apptimize;

import java.net.URI;
import java.util.TimerTask;

/**
 * An image request sent to the dashboard; if no answer comes in time, the request is given up
 * and the next one is sent.
 */
class ImageRequestTimeout extends TimerTask {

    final ImageListener owner;

    final URI uri;

    ImageRequestTimeout(ImageListener owner, URI uri) {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public void run() {
        // Runs on the timer's thread only when onValues did not cancel it first; the failure is
        // reported before the pending request is cleared.
        owner.imageLoader.onImageFailed(uri);
        owner.threading.createTask(new ClearPendingTask(this)).submit();
    }
}
