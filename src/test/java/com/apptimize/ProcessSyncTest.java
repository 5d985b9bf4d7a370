/*
 * Exercises cross-process coordination inside one JVM: a ProcessSyncManager plays the hub and
 * MessageHandler instances play the clients. They are wired by assigning the hub's Messenger to
 * each client's messenger field rather than by binding a service. The first test has a client
 * register, then sends the hub a message and waits for the client to report itself paused with the
 * SDK's process context disabled. The second has two clients contend for the same hub's token and
 * records the grant and denial callbacks in order. No wait fails by itself; it gives up after five
 * seconds and the assertions after it decide.
 */
package com.apptimize;

import android.content.Context;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProcessSyncTest {
    /** Waits for the client to register, or to be paused and to have disabled the SDK, which follows the pause. */
    private static void await(MessageHandler client, boolean paused) throws InterruptedException {
        // Polls every 20 ms for up to five seconds; in paused mode the condition reads the process
        // context of Apptimize.instance, which is not the clientFactory handed to the client.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && (paused
                ? !client.paused || Apptimize.instance.getProcessContext().isEnabled() : !client.registered)) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aClientRegistersWithTheHubAndIsPausedByIt() throws Exception {
        SdkTestSupport.setUp(new ApptimizeOptions());
        Context context = RuntimeEnvironment.getApplication();
        ComponentRegistry registry = new ComponentRegistry();
        // The hub and each client get their own ProcessContext, all over one shared
        // ComponentRegistry.
        ProcessSyncManager hub = new ProcessSyncManager(new ProcessContext(registry), context, registry);
        ProcessContext clientFactory = new ProcessContext(registry);
        MessageHandler client = new MessageHandler(context, clientFactory);
        client.messenger = hub.getMessenger();
        // Called by hand because no service connection is made; the registration the wait below
        // polls for is expected to follow this call.
        client.onMessengerConnected();
        await(client, false);
        assertTrue(client.registered);
        // Once registered, the client's ProcessContext is expected to have left local-only mode.
        assertFalse(clientFactory.isLocalOnly());

        // Sent to the hub's own messenger with what-code 6 and no payload; the paused wait below
        // then watches the client's side and the SDK's process context for the result.
        hub.getMessenger().send(Message.obtain(null, 6));
        await(client, true);
        assertTrue(client.paused);
        assertFalse(Apptimize.instance.getProcessContext().isEnabled());
    }

    /** Records the hub's answers to token requests, in order. */
    static final class Answers implements TokenCallback {
        final List<String> heard = new ArrayList<String>();

        @Override
        public synchronized void onGranted() {
            heard.add("granted");
            notifyAll();
        }

        @Override
        public synchronized void onDenied() {
            heard.add("denied");
            notifyAll();
        }

        /**
         * Waits under the monitor until count answers have arrived or five seconds pass, then
         * returns a copy. On timeout the shorter list makes the caller's assertEquals fail and
         * show what was heard. Math.max(1, ...) keeps the wait argument positive, since wait(0)
         * would block with no time limit.
         */
        synchronized List<String> await(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (heard.size() < count && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<String>(heard);
        }
    }

    @Test
    public void aTokenIsGrantedToOneProcessAtATimeUntilReleased() throws Exception {
        SdkTestSupport.setUp(new ApptimizeOptions());
        Context context = RuntimeEnvironment.getApplication();
        ComponentRegistry registry = new ComponentRegistry();
        ProcessSyncManager hub = new ProcessSyncManager(new ProcessContext(registry), context, registry);
        MessageHandler first = new MessageHandler(context, new ProcessContext(registry));
        MessageHandler second = new MessageHandler(context, new ProcessContext(registry));
        first.messenger = hub.getMessenger();
        second.messenger = hub.getMessenger();
        Answers firstAnswers = new Answers();
        Answers secondAnswers = new Answers();

        first.requestToken(1, firstAnswers);
        assertEquals(List.of("granted"), firstAnswers.await(1));
        second.requestToken(2, secondAnswers);
        assertEquals(List.of("denied"), secondAnswers.await(1));
        first.releaseToken(1);
        // secondAnswers is reused, so its list keeps the earlier denial, and the await for two
        // answers expects that denial ahead of the grant that follows releaseToken(1).
        second.requestToken(2, secondAnswers);
        assertEquals(List.of("denied", "granted"), secondAnswers.await(2));
    }
}
