/*
 * Checks that ConfigFetcher.handleResponse stores no state when it is given a config it rejects or
 * a null body. A bare HttpURLConnection subclass serves as the response connection and never
 * reaches the network, and afterwards the experiment store must still report no current state.
 */
package com.apptimize;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    @Test
    public void aConfigTheCodeRejectsLeavesTheState() throws Exception {
        ExperimentManager manager = SdkTestSupport.setUp(new ApptimizeOptions()).getExperimentStore();
        ConfigFetcher fetcher = new ConfigFetcher(null, manager, Apptimize.instance);
        // The three abstract methods are no-ops, so nothing is opened.
        HttpURLConnection connection = new HttpURLConnection(new URL("http://localhost/config")) {
            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
        fetcher.handleResponse(new JSONObject().put("", 2), connection, "hash");
        fetcher.handleResponse(null, connection, "hash");
        assertNull(manager.getCurrentState());
    }
}
