/*
 * Task that, when run, asks the bitmap loader to load one URI under a request id; the id is passed
 * through unchanged so the loader can match the result to its request.
 */
package com.apptimize;

import java.net.URI;

class FetchBitmapTask extends BaseTask {
    final BitmapLoader loader;
    final URI uri;
    final int requestId;

    FetchBitmapTask(BitmapLoader loader, URI uri, int requestId) {
        this.loader = loader;
        this.uri = uri;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        loader.loadBitmap(uri, requestId);
    }
}
