/*
 * Drives the live dashboard connection against a StandInServer on the loopback address. One test
 * opens a raw SocketConnection, sends a gzip-compressed frame and reads a text reply. The others
 * bind a ServerMessageHandler to a foreground tracker and check four things: it connects when an
 * activity is shown, it turns incoming messages into refresh requests, it reconnects after a drop,
 * and it closes in the background. The static helpers poll isConnected, so the timing checks use
 * wall-clock time with short sleeps.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DashboardSocketTest {

    /** Hands on what the connection reads. */
    static final class Listener implements ResponseListener {
        /**
         * Released by onFinished, which this test treats as the signal that the connection is
         * open.
         */
        final CountDownLatch opened = new CountDownLatch(1);
        /**
         * Text frames in arrival order; the test polls the queue with a timeout.
         */
        final LinkedBlockingQueue<String> texts = new LinkedBlockingQueue<String>();

        @Override
        public void onFinished() {
            opened.countDown();
        }

        @Override
        public void onText(String data) {
            texts.add(data);
        }

        @Override
        public void onBytes(byte[] data) {
        }

        @Override
        public void onError(int statusCode, String reason) {
        }

        @Override
        public void onFailure(Exception exception) {
        }
    }

    @Test
    public void gzipFrameReachesTheDashboardAndItsTextComesBack() throws Exception {
        // createTempFile gives a unique name; deleting that file and making a directory under the
        // same name gives a fresh scratch directory.
        File dir = File.createTempFile("dashboard", "");
        dir.delete();
        dir.mkdirs();
        File config = new File(dir, "config.json");
        StandInServer server = StandInServer.start(0, config, dir, 0);
        Listener listener = new Listener();
        SocketConnection connection = new SocketConnection(
                new URI("ws://127.0.0.1:" + server.wsPort() + "/dashboard"), listener, Collections.emptyList(), null);
        try {
            connection.open();
            // Both waits must succeed before anything is sent: the client side must be open and
            // the server must have registered it.
            assertTrue(listener.opened.await(5, TimeUnit.SECONDS));
            assertTrue(server.dashboard().awaitClient(5000));

            // as CryptoUtil.gzipCompress does (it cannot be called here: its charset name is an emptied hidden string)
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write("{\"type\":\"hello\",\"n\":1}".getBytes(StandardCharsets.UTF_8));
            gzip.close();
            // Sent as binary bytes; the server is expected to record the decompressed JSON text.
            connection.send(bytes.toByteArray());
            assertTrue(server.dashboard().awaitMessages(1, 5000));
            assertEquals("{\"type\":\"hello\",\"n\":1}", server.receivedMessages().get(0));

            // There is one connected client, so send is expected to report 1.
            assertEquals(1, server.send("{\"type\":\"reply\"}"));
            assertEquals("{\"type\":\"reply\"}", listener.texts.poll(5, TimeUnit.SECONDS));
        } finally {
            // Runs even when an assertion fails, so the connection is closed and the server
            // stopped in every case.
            connection.close();
            server.stop();
            dir.delete();
        }
    }

    /** Counts the refresh requests the handler passes on. */
    static final class Refreshes implements ServerEventListener {
        /**
         * One entry per onRefresh call; the other message callbacks are ignored.
         */
        final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<String>();

        @Override
        public void onRefresh() {
            heard.add("refresh");
        }

        @Override
        public void onCodeBlockDefined(JSONObject message) {
        }

        @Override
        public void onValues(JSONObject message) {
        }

        @Override
        public void onCount(JSONObject message) {
        }

        @Override
        public void onFinish(JSONObject message) {
        }

        @Override
        public void onCodeBlockEnd(JSONObject message) {
        }

        @Override
        public void onStart(JSONObject message) {
        }
    }

    /** Polls the SDK's side until it is (dis)connected; true if it is. */
    static boolean awaitConnected(ServerMessageHandler handler, boolean connected, long timeoutMs) throws InterruptedException {
        // Polls every 10 ms; the check after the loop decides the result, so a state reached right
        // at the deadline still counts.
        long end = System.currentTimeMillis() + timeoutMs;
        while (handler.isConnected() != connected && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return handler.isConnected() == connected;
    }

    /** Waits until the SDK's side has reconnected after it was dropped; the time it took. */
    static long reconnectMillis(ServerMessageHandler handler) throws InterruptedException {
        // Waits for the drop first and times from that moment, so the result is the reconnect
        // delay give or take a polling interval.
        assertTrue(awaitConnected(handler, false, 5000));
        long dropped = System.currentTimeMillis();
        assertTrue(awaitConnected(handler, true, 10000));
        return System.currentTimeMillis() - dropped;
    }

    /**
     * Sets the SDK up with the stand-in dashboard and binds its handler to a tracker without the crash guard's gate:
     * under test the guard's marker files (hidden names "") resolve to the cache dir, so the SDK's own tracker is muted.
     */
    static ServerMessageHandler setUpWithDashboard(StandInServer server) {
        // The dashboard URL points at the test server's WebSocket port, so the handler connects
        // there.
        SdkCore core = SdkTestSupport.setUp(new ApptimizeOptions().setDashboardUrl("ws://127.0.0.1:" + server.wsPort() + "/"));
        core.getMessageHandler().bindTo(new AppForegroundTracker(Apptimize.lifecycleMonitor, Apptimize.instance, null));
        return core.getMessageHandler();
    }

    @Test
    public void foregroundConnectsAndEveryMessageTypeIsTheRefreshRequest() throws Exception {
        StandInServer server = StandInServer.start(0, new File("stubs/config.json"), new File("stubs/images"), 0);
        ServerMessageHandler handler = setUpWithDashboard(server);
        Refreshes refreshes = new Refreshes();
        handler.setEventListener(refreshes);
        // Showing an activity brings the app to the foreground, and that is what makes the bound
        // handler connect.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        try {
            assertTrue(awaitConnected(handler, true, 5000));
            assertTrue(server.dashboard().awaitClient(5000));

            // the type key and every type are hidden "": start and error 8 alike are taken as the refresh request
            assertEquals(2, server.send("{\"type\":\"start\"}") + server.send("{\"type\":\"error\",\"code\":8}"));
            assertEquals("refresh", refreshes.heard.poll(5, TimeUnit.SECONDS));
            assertEquals("refresh", refreshes.heard.poll(5, TimeUnit.SECONDS));
            assertTrue(handler.isConnected());

            // text under the type key is a type it does not know: it drops the connection and reconnects after 3 s
            server.send("{\"\":\"unknown\"}");
            // 2500 ms leaves slack under the reconnect delay for polling and scheduling jitter.
            assertTrue(reconnectMillis(handler) >= 2500);
        } finally {
            // Sends the activity to the background before the handler is closed and the server
            // stopped.
            activity.pause().stop().destroy();
            handler.close();
            server.stop();
        }
    }

    @Test
    public void reconnectsAfterTheDashboardDropsItAndFollowsBackgroundAndForeground() throws Exception {
        StandInServer server = StandInServer.start(0, new File("stubs/config.json"), new File("stubs/images"), 0);
        ServerMessageHandler handler = setUpWithDashboard(server);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        try {
            assertTrue(awaitConnected(handler, true, 5000));
            // The server drops the connection; the handler must notice and come back by itself.
            server.drop();
            assertTrue(reconnectMillis(handler) >= 2500);

            // Pause and stop leave no visible activity, so the tracker reports background once its
            // debounce fires.
            activity.pause().stop();
            // background after the tracker's 600 ms debounce: closed, no reconnect scheduled
            assertTrue(awaitConnected(handler, false, 5000));
            assertEquals(ConnectionState.NOT_STARTED, handler.transport.state);
            // Starting again brings the app back to the foreground, which must reopen the
            // connection from NOT_STARTED.
            activity.start();
            assertTrue(awaitConnected(handler, true, 5000));
        } finally {
            activity.pause().stop().destroy();
            handler.close();
            server.stop();
        }
    }
}
