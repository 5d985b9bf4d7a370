/*
 * Coordinates per-URI downloads between threads that wait for a resource and threads that report
 * it finished. awaitDownload gets or creates a latch for the URI, asks the fallback loader for the
 * resource and blocks; markDownloaded records the URI as completed, drops its latch and releases
 * the waiters. This object's monitor guards both collections.
 */
package com.apptimize;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class PendingDownloads {
    final ImageLoader loader;
    private final Map<URI, CountDownLatch> latches;
    private final Set<URI> completed;
    private static final String[] MESSAGES;

    static {
        final String[] decoded = new String[3];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        MESSAGES = decoded;
    }

    // Reverses the XOR encoding applied to the message constants
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        // The key cycles by index modulo 5, and the result is interned so that equal strings share
        // one instance.
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    PendingDownloads(final ImageLoader imageLoader) {
        this.loader = imageLoader;
        latches = new HashMap<URI, CountDownLatch>();
        completed = new HashSet<URI>();
    }

    public boolean shouldFetch(final URI uri) {
        // The URI is not consulted: the answer depends only on a fallback loader being set and on
        // the process not being local-only.
        return loader.fallbackLoader != null && !loader.manager.getProcessContext().isLocalOnly();
    }

    public void awaitDownload(final URI uri) {
        final int flag = ImageLoader.flowFlag;
        CountDownLatch latch;
        synchronized (this) {
            // The get-or-create runs under the lock so that concurrent waiters on the same URI
            // share a single latch.
            latch = latches.get(uri);
            if(latch == null) {
                latch = new CountDownLatch(1);
                latches.put(uri, latch);
            }
        }

        // This requires a non-null fallback loader, and the request runs outside the lock so that
        // other threads can still register or complete.
        loader.fallbackLoader.invoke(MESSAGES[2], uri.toString());
        while(0 != latch.getCount()) {
            try {
                latch.await();
                continue;
            } catch (InterruptedException e) {
                ApptimizeLog.warningForcedWithThrowable(ImageLoader.tag, MESSAGES[1], e);
                // Keeps waiting after an interruption unless the global flag is set
                if (flag == 0) {
                    continue;
                }
            }
            break;
        }
    }

    public void markDownloaded(final URI uri) {
        final int flag = ImageLoader.flowFlag;
        CountDownLatch latch;
        synchronized (this) {
            // Because the latch is removed here, a later awaitDownload for this URI creates a
            // fresh latch instead of returning at once.
            completed.add(uri);
            latch = latches.get(uri);
            latches.remove(uri);
        }

        // The latch is counted down outside the lock; a null latch means no thread was waiting for
        // this URI.
        if(latch != null)
            latch.countDown();

        if (loader.syncer != null)
            loader.syncer.report(MESSAGES[0], loader.getChecksum(), new Object[]{uri.toString()});
        if (flag != 0) {
            FlowCounter.count++;
        }
    }

    void storeResource(final URI uri, final byte[] data) {
        // The data is dropped unless the URI scheme is cacheable or the process is local-only.
        if (loader.downloader.isCacheableScheme(uri) || loader.manager.getProcessContext().isLocalOnly()) {
            loader.downloader.writeCachedFile(uri, data);
            loader.storage.markDownloaded(uri);
        }
    }

   void saveCompleted() {
        if(loader.manager.getProcessContext().isLocalOnly() || (loader.listener != null && loader.listener.isConnected()))
            synchronized (this) {
                // The set is copied under the lock so that prefetch gets a stable snapshot while
                // other threads keep adding URIs.
                loader.downloader.prefetch(new HashSet<URI>(completed));
            }
    }
}
