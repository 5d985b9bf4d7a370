/*
 * Tests ImageLoader against a local HTTP server that serves stubs/images. It covers an image
 * download that ends up both in memory and on disk, and request callbacks that still run when a
 * download fails or when nothing can serve a URI's scheme. Each case gets a fresh SDK setup, a new
 * server and a loader wired as in the SDK's own setup. Callbacks are delivered on the main looper,
 * which await advances by hand.
 */
package com.apptimize;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    private StandInServer server;
    private ImageLoader loader;

    /** Marks that a request's callback ran. */
    static final class Done extends BaseTask {
        /**
         * Set by whatever thread runs the task and read by the test thread, hence atomic.
         */
        final AtomicBoolean ran = new AtomicBoolean();

        @Override
        public void run() {
            ran.set(true);
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp(new ApptimizeOptions());
        this.server = StandInServer.start(0, null, new File("stubs/images"), -1);
        Context context = RuntimeEnvironment.getApplication();
        // as SetupTask builds it
        this.loader = new ImageLoader(context, new ActivityScheduler(), ThreadPools.defaultPool, new ImageConfig(context),
                Apptimize.instance);
    }

    @After
    public void tearDown() throws InterruptedException {
        this.server.stop();
    }

    /**
     * Builds an http URI for a named file on the server's current port.
     */
    private URI image(String name) throws Exception {
        return new URI("http://127.0.0.1:" + this.server.httpPort() + "/" + name);
    }

    /** Runs the main looper until the condition holds, at most 5 s. */
    private static boolean await(AtomicBoolean condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.get() && System.currentTimeMillis() < end) {
            // Robolectric's main looper does not advance by itself, so posted callbacks run only
            // when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.get();
    }

    @Test
    public void downloadedImageIsDeliveredAndServedFromTheDiskCacheWithoutTheServer() throws Exception {
        URI uri = image("banner.png");
        // Uses request id 0; this test registers no callback for it and just watches the cache.
        this.loader.downloader.fetchAsync(uri, 0);
        long end = System.currentTimeMillis() + 5000;
        // Checks a new session on each pass until the drawable shows up, for up to 5 s.
        while (this.loader.newSession().drawableFor(uri) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(this.loader.newSession().drawableFor(uri));

        // with the stand-in stopped, the disk cache that preload reads at the next start still has it
        this.server.stop();
        // Can succeed only from disk, since the server is stopped.
        assertNotNull(this.loader.downloader.readCachedBitmap(uri));
        // A file that was never fetched has no cache entry.
        assertNull(this.loader.downloader.readCachedBitmap(image("other.png")));
    }

    @Test
    public void failedDownloadAndUnservedSchemeEndTheirRequest() throws Exception {
        // a download that fails: the callback requestUris keeps for request 0 still runs
        Done failed = new Done();
        // Registered by hand under request 0, the id the fetch below uses, in a mutable list.
        this.loader.callbacks.put(0, new ArrayList<BaseTask>(Collections.singletonList(failed)));
        this.loader.downloader.fetchAsync(image("missing.png"), 0);
        assertTrue(await(failed.ran));

        // a change record naming an image whose scheme nothing serves (fields set here: the config keys are hidden "")
        AttributeRecord record = new AttributeRecord(null);
        record.key = ViewAgentFactory.IMAGE;
        record.value = new JSONObject().put(ValueSupplier.URI_KEY, "ftp://127.0.0.1/banner.png");
        List<Reference> references = Collections.singletonList(new Reference(record));
        Done unserved = new Done();
        this.loader.loadImages(references, unserved);
        // The callback must run even though no image can be loaded for that reference.
        assertTrue(await(unserved.ran));
    }
}
