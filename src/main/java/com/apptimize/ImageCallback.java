/*
 * Task whose run tells the image loader's storage to save what has completed.
 */
package com.apptimize;

/**
 * Ends an image request made for another process: keeps the images it got in the disk cache.
 */
class ImageCallback extends BaseTask {
    final ImageLoader loader;

    ImageCallback(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.storage.saveCompleted();
    }
}
