/*
 * A task that, when run, has its BitmapLoader make sure its cache directory exists.
 */
package com.apptimize;

class EnsureCacheDirTask extends BaseTask {
    final BitmapLoader loader;

    EnsureCacheDirTask(BitmapLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.ensureCacheDir();
    }
}
