/*
 * Starts StandInServer with the config file named by example.config and points the example's
 * system properties at its HTTP and WebSocket ports. It then launches ExampleActivity through
 * Robolectric, waits one second, and prints the recorded results and the counts of uploads and
 * messages the server received.
 */
package com.apptimize.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.StandInServer;

/**
 * Runs the example app under Robolectric against the stand-in servers on 127.0.0.1 and prints what each call of the
 * facade gave back. Started by the README's example command (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void run() throws Exception {
        File config = new File(System.getProperty("example.config", "stubs/config.json"));
        StandInServer server = StandInServer.start(0, config, new File("stubs/images"), 0);
        try {
            // Must be set before the activity is built, because onCreate reads both properties
            // while setting the SDK up.
            System.setProperty("example.server", "http://127.0.0.1:" + server.httpPort() + "/config");
            System.setProperty("example.dashboard", "ws://127.0.0.1:" + server.wsPort() + "/");
            Robolectric.buildActivity(ExampleActivity.class).setup();
            // A fixed one-second wait gives the SDK's background work time to run before the
            // results and the counts are read; nothing here waits on that work directly.
            Thread.sleep(1000);
            for (String line : ExampleActivity.results) {
                System.out.println(line);
            }
            System.out.println("stand-in received uploads: " + server.receivedEvents().size()
                    + ", dashboard messages: " + server.receivedMessages().size());
        } finally {
            // Runs in finally, so the server also stops when building the activity throws.
            server.stop();
        }
    }
}
