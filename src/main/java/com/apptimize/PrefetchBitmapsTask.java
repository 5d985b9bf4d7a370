/*
 * Downloads into the disk cache those images of a request that are cacheable and not yet stored.
 */
package com.apptimize;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

/**
 * Puts the images of a finished request into the disk cache where they are not there yet.
 */
class PrefetchBitmapsTask extends BaseTask {
    final BitmapLoader loader;
    final Set<URI> uris;

    PrefetchBitmapsTask(BitmapLoader loader, Set<URI> uris) {
        this.loader = loader;
        // Copying the set means later changes to the caller's set do not affect this run.
        this.uris = new HashSet<URI>(uris);
    }

    @Override
    public void run() {
        File dir = BitmapLoader.getCacheDir(loader.context);
        for (URI uri : uris) {
            // URIs whose scheme is not cached are skipped.
            if (!loader.isCacheableScheme(uri)) {
                continue;
            }
            // A file that already exists under the cache name counts as cached, whatever it
            // contains.
            if (new File(dir, loader.toCacheFileName(uri)).exists()) {
                continue;
            }
            // Images are downloaded one after another on the thread that runs this task.
            loader.downloadBitmap(uri);
        }
    }
}
