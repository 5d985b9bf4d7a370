package com.apptimize;

import android.content.Context;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProcessSyncTest {
    private static void await(MessageHandler client, boolean paused) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && (paused ? !client.paused : !client.registered)) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aClientRegistersWithTheHubAndIsPausedByIt() throws Exception {
        SdkTestSupport.setUp(new ApptimizeOptions());
        Context context = RuntimeEnvironment.getApplication();
        ComponentRegistry registry = new ComponentRegistry();
        ProcessSyncManager hub = new ProcessSyncManager(new ComponentFactory2(registry), context, registry);
        ComponentFactory2 clientFactory = new ComponentFactory2(registry);
        MessageHandler client = new MessageHandler(context, clientFactory);
        client.messenger = hub.getMessenger();
        client.onMessengerConnected();
        await(client, false);
        assertTrue(client.registered);
        assertFalse(clientFactory.isDisabled());

        hub.getMessenger().send(Message.obtain(null, 6));
        await(client, true);
        assertTrue(client.paused);
        assertFalse(Apptimize.stateStore.getComponentFactory().isEnabled());
    }
}
