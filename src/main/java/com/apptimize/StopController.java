/*
 * Drives the batched upload of pending events. persist flushes the manager's event store and
 * pushes the upload task out to the batch delay, start fires it at once, and stop cancels it. When
 * the task runs, upload asks the attached ExperimentManager to send its pending events and, if
 * some are still left in the store, schedules another try after the retry delay. sendRequest
 * builds one JSON body and posts it to each address in turn until one answers. attach must run
 * first: with no manager, persist only reschedules and upload does nothing.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules the uploads of pending events and sends them. Uploads run on the uploader's task thread, where the
 * uploader also stores what was sent.
 */
public class StopController {
    private static final String TAG = StopController.class.getSimpleName();
    /** Time from a new event to the upload that takes it. */
    static final long BATCH_DELAY = 30000;
    /** Time to the next try while events are still pending. */
    static final long RETRY_DELAY = 60000;

    private final HttpApiClient client;
    private final DebouncedTask timer;
    ExperimentManager manager;

    public StopController(HttpApiClient client, ScheduledExecutorService scheduler) {
        this.client = client;
        // All scheduling goes through this one task, so persist, start, stop and upload's retry
        // all act on the same pending upload.
        this.timer = new DebouncedTask(scheduler, new UploadTask(this, true));
    }

    public void attach(ExperimentManager manager) {
        this.manager = manager;
    }

    /** Uploads now. */
    public void start() {
        this.timer.trigger();
    }

    /** Writes the recorded events to the store and uploads them within the batch delay. */
    public void persist() {
        // Reads the field once into a local so the null check and the flush use the same manager
        // even if attach runs at the same time.
        ExperimentManager manager = this.manager;
        if (manager != null) {
            manager.eventStore.flush();
        }
        // Rescheduled even with no manager attached; the later upload then returns without sending
        // anything.
        this.timer.reschedule(BATCH_DELAY);
    }

    public void stop() {
        this.timer.cancel();
    }

    void upload() {
        ExperimentManager manager = this.manager;
        // No manager, or one that has shut down, means nothing is sent and no retry is scheduled,
        // so the chain of uploads ends here.
        if (manager == null || manager.shutdown) {
            return;
        }
        manager.uploadPendingEvents();
        // Events still in the store after the send push the next try RETRY_DELAY (60000 ms) out,
        // against the 30000 ms of a new batch; this repeats until none remain.
        if (manager.eventStore.hasPending()) {
            this.timer.reschedule(RETRY_DELAY);
        }
    }

    /**
     * Posts the pending events with the state they were recorded in to the first upload address that answers.
     *
     * @return the connection of the accepted post, or null if none took it
     */
    public HttpURLConnection sendRequest(List entries, ConfigState state, UpdateInfo updateInfo, Map current, Map all, long lastUpdate, List pending, StateSnapshot snapshot) {
        String body;
        try {
            JSONObject request = new JSONObject();
            // putOpt leaves stateId out of the body when the state has none.
            request.putOpt("stateId", state.getStateId());
            request.put("stateVersion", updateInfo.getStateVersion());
            request.put("stateTime", updateInfo.getStateTime());
            request.put("updateTime", updateInfo.getTimestamp());
            request.put("lastUpdate", lastUpdate);
            // A null attribute map or a null snapshot becomes an empty object or array, so these
            // keys are always present in the body.
            request.put("attributes", current == null ? new JSONObject() : new JSONObject(current));
            request.put("allAttributes", all == null ? new JSONObject() : new JSONObject(all));
            request.put("activeIds", snapshot == null ? new JSONArray() : new JSONArray(snapshot.getActiveIds()));
            request.put("events", new JSONArray(pending));
            body = request.toString();
        } catch (JSONException e) {
            ApptimizeLog.errorForcedWithThrowable(TAG, "Upload not built", e);
            return null;
        }
        // Addresses are tried in list order with the same body; the first non-null connection is
        // returned and later addresses are not contacted. An empty list, or every address failing,
        // returns null, as a body that could not be built does.
        for (Object entry : entries) {
            HttpURLConnection connection = this.client.sendRequest(String.valueOf(entry), body);
            if (connection != null) {
                return connection;
            }
        }
        return null;
    }
}
