/*
 * Checks that Apptimize.wipeData clears each kind of stored data. It first puts a tracked event, a
 * config string in the state store, a preference and a cached image in place, and asserts each can
 * be read back. It then wipes and asserts each is gone.
 */
package com.apptimize;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WipeTest {
    @Test
    public void theWipeRemovesTheStoredConfigEventsPreferencesAndCachedImages() throws Exception {
        SdkCore core = SdkTestSupport.setUp(new ApptimizeOptions());
        core.getExperimentStore().trackEvent("opened");
        // Waiting up to 30 seconds on an empty task gives work queued on ThreadPools.executor
        // before it time to run, and the pending-events check below needs the tracked event stored
        // by then. A TimeoutException from get fails the test.
        ThreadPools.executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(30, TimeUnit.SECONDS);
        Context context = RuntimeEnvironment.getApplication();
        // The config goes in through a separate StorageProvider opened on the same STATE_STORE
        // name, so the wipe must reach data that the SDK's own objects did not write.
        DataStore store = new StorageProvider(context, SetupTask.STATE_STORE).getDataStore();
        StoreTransaction transaction = store.beginTransaction();
        transaction.putString(PayloadParser.STRINGS[6], "{}");
        transaction.markSuccessful();
        transaction.end();
        PreferenceStore.getInstance().putString(context, "seen", "yes");
        // Only this ImageLoader's downloader is used, to write and read its file cache directly.
        BitmapLoader images = new ImageLoader(context, new ActivityScheduler(), ThreadPools.defaultPool,
                new ImageConfig(context), Apptimize.instance).downloader;
        URI uri = new URI("http://127.0.0.1/banner.png");
        // The image is read from a path relative to the working directory, so the test must run
        // from a directory that holds stubs/images/banner.png.
        images.writeCachedFile(uri, Files.readAllBytes(Paths.get("stubs/images/banner.png")));
        assertNotNull(PayloadParser.readConfig(store));
        assertNotNull(images.readCachedBitmap(uri));
        assertFalse(core.getExperimentStore().eventStore.loadPending().isEmpty());

        Apptimize.wipeData();

        assertNull(PayloadParser.readConfig(store));
        // Preferences are checked as a whole, so the wipe must leave none at all, not merely
        // remove the seen entry.
        assertTrue(PreferenceStore.getInstance().getSharedPreferences(context).getAll().isEmpty());
        assertNull(images.readCachedBitmap(uri));
        assertTrue(core.getExperimentStore().eventStore.loadPending().isEmpty());
    }
}
