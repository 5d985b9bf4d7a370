package com.apptimize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        final CountDownLatch opened = new CountDownLatch(1);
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
            assertTrue(listener.opened.await(5, TimeUnit.SECONDS));
            assertTrue(server.dashboard().awaitClient(5000));

            // as CryptoUtil.gzipCompress does (it cannot be called here: its charset name is an emptied hidden string)
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write("{\"type\":\"hello\",\"n\":1}".getBytes(StandardCharsets.UTF_8));
            gzip.close();
            connection.send(bytes.toByteArray());
            assertTrue(server.dashboard().awaitMessages(1, 5000));
            assertEquals("{\"type\":\"hello\",\"n\":1}", server.receivedMessages().get(0));

            assertEquals(1, server.send("{\"type\":\"reply\"}"));
            assertEquals("{\"type\":\"reply\"}", listener.texts.poll(5, TimeUnit.SECONDS));
        } finally {
            connection.close();
            server.stop();
            dir.delete();
        }
    }
}
