/*
 * Ordered, de-duplicated set of URIs whose methods all synchronize on the queue, so adders and
 * readers on different threads see a consistent set; getUris returns a copy and leaves the queue
 * intact.
 */
package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the image URIs that a set of changes refers to, in order and once each.
 */
class UriQueue {
    final ImageLoader loader;
    private final Set<URI> uris = new LinkedHashSet<URI>();

    UriQueue(ImageLoader loader) {
        this.loader = loader;
    }

    synchronized void add(URI uri) {
        // A URI that is already present is not added again and keeps its first position.
        uris.add(uri);
    }

    synchronized void clear() {
        uris.clear();
    }

    synchronized List<URI> getUris() {
        return new ArrayList<URI>(uris);
    }
}
