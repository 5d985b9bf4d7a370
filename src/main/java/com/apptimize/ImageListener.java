/*
 * Registers itself as the message handler's event listener and the image loader's listener at
 * construction. Dashboard start, refresh and change messages trigger a zero-delay run of the retry
 * task while the capture flag is set, and that run produces the screenshot and hierarchy messages
 * built here. Image URIs are queued and sent one at a time; an answer or a 10-second timeout ends
 * the request in flight, and both paths submit a ClearPendingTask. The object's lock guards the
 * capture flag, the queue and the in-flight request.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.LinkedList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dashboard's capture session on the live connection: when the dashboard starts it (or asks again),
 * the current activity's screenshot and view hierarchy are sent; images the experiments need from the
 * dashboard are requested through it and their replies handed to the ImageLoader.
 */
class ImageListener implements ServerEventListener {

    static final String logTag = ImageListener.class.getSimpleName();

    // hidden message keys and types (kept empty as in the handler's tables)
    private static final String[] keys = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

    final ServerMessageHandler handler;
    final ImageLoader imageLoader;
    final ViewAgentRegistry registry;
    final ThreadingFactory threading;
    /**
     * Debounced wrapper around the ScheduleTask; capture asks it to run at once.
     */
    final DebouncedTask retryTimer;
    private final BitmapDiffer differ = new BitmapDiffer();

    /**
     * Replaced by every start message and not cleared by finish.
     */
    JSONObject captureSettings;
    /**
     * Reset to 0 on every start message; buildViewHierarchy takes its id as a parameter rather
     * than reading this field.
     */
    int viewHierarchyId = 0;
    private boolean capturing = false;
    /**
     * Image URIs waiting to be sent, first in first out; duplicates are kept, so the same URI can
     * be requested twice.
     */
    private final LinkedList<URI> pendingRequests = new LinkedList<URI>();
    /**
     * The request in flight, or null; scheduleNext sends nothing while it is set.
     */
    URI current;
    /**
     * Made on the first request and reused; every request schedules a new timeout task on it.
     */
    private Timer requestTimer;
    private ImageRequestTimeout requestTimeout;

    ImageListener(ServerMessageHandler handler, ImageLoader imageLoader, ViewAgentRegistry registry,
                  ActivityScheduler scheduler, ThreadingFactory threading) {
        this.handler = handler;
        this.imageLoader = imageLoader;
        this.registry = registry;
        this.threading = threading;
        // The retry task exists before this object registers as a listener, so an event that
        // arrives right away finds it ready.
        this.retryTimer = threading.createDebouncedTask(new ScheduleTask(this, scheduler));
        handler.setEventListener(this);
        imageLoader.setListener(this);
    }

    synchronized boolean isCapturing() {
        return capturing;
    }

    // images come from the dashboard while its connection is up
    boolean isConnected() {
        return handler.isConnected();
    }

    private void capture() {
        // Outside a capture session the trigger is dropped, so the change events below do nothing
        // until the dashboard starts one.
        if (isCapturing()) {
            retryTimer.reschedule(0L);
        }
    }

    // main thread: the JSON of the tracked view tree under root, empty while root is not tracked
    JSONArray describeViews(View root) {
        JSONArray hierarchy = new JSONArray();
        // The node is looked up by this exact root view; a root without a node gives an empty
        // array, which buildViewHierarchy rejects.
        HookCallbacks node = registry.getAgent(root);
        if (node != null) {
            hierarchy.put(node.toJson());
        }
        return hierarchy;
    }

    JSONObject buildViewHierarchy(Bitmap bitmap, JSONObject settings, int id, JSONArray hierarchy) throws ViewHierarchyException {
        // An empty or missing hierarchy throws instead of sending, so the caller can retry once
        // views are tracked. A JSON failure returns null, so the result must be checked before
        // sending.
        if (hierarchy == null || hierarchy.length() == 0) {
            throw new ViewHierarchyException("views not tracked yet");
        }
        try {
            JSONObject message = new JSONObject();
            message.put(keys[0], keys[1]);
            message.put(keys[2], id);
            message.put(keys[3], bitmap.getWidth());
            message.put(keys[4], bitmap.getHeight());
            message.put(keys[5], settings);
            message.put(keys[6], hierarchy);
            return message;
        } catch (JSONException e) {
            ApptimizeLog.errorWithThrowable(logTag, "", e);
            return null;
        }
    }

    void sendViewHierarchy(JSONObject viewHierarchy) {
        handler.sendMessage(viewHierarchy);
    }

    // sends the screenshot, or the part of it that changed since the last one unless full
    void processScreenshot(Activity activity, Bitmap bitmap, Rect region, boolean full) {
        // The changed region is computed on every call, full or not, before the area is chosen.
        Rect changed = differ.getChangedRegion(bitmap);
        // Area priority: full takes the whole bitmap, else an explicit region, else the changed
        // rectangle; full on a 1080x1920 bitmap gives Rect(0, 0, 1080, 1920). A null area sends
        // nothing.
        Rect area = full ? new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()) : (region != null ? region : changed);
        if (area == null) {
            return;
        }
        // createBitmap throws IllegalArgumentException when the area does not lie inside the
        // bitmap.
        Bitmap part = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so a quality of 100 has no effect; the bytes travel base64-encoded
        // inside the JSON message.
        part.compress(Bitmap.CompressFormat.PNG, 100, png);
        try {
            JSONObject message = new JSONObject();
            message.put(keys[7], keys[8]);
            message.put(keys[9], activity.getClass().getName());
            message.put(keys[10], area.left);
            message.put(keys[11], area.top);
            message.put(keys[12], java.util.Base64.getEncoder().encodeToString(png.toByteArray()));
            handler.sendMessage(message);
        } catch (JSONException e) {
            ApptimizeLog.errorWithThrowable(logTag, "", e);
        }
    }

    // images are asked from the dashboard one at a time; an unanswered request is dropped after a while
    void requestResource(URI uri) {
        // Adding to the queue and scheduleNext each take the lock separately; scheduleNext does
        // nothing while another request is in flight.
        synchronized (this) {
            pendingRequests.add(uri);
        }
        scheduleNext();
    }

    synchronized void scheduleNext() {
        if (current != null || pendingRequests.isEmpty()) {
            return;
        }
        // Only one request is ever outstanding, and the rest wait in the order they were added.
        current = pendingRequests.removeFirst();
        try {
            JSONObject message = new JSONObject();
            message.put(keys[13], keys[14]);
            message.put(keys[15], current.toString());
            handler.sendMessage(message);
        } catch (JSONException e) {
            ApptimizeLog.errorWithThrowable(logTag, "", e);
        }
        if (requestTimer == null) {
            requestTimer = threading.createTimer();
        }
        // The timeout runs on the timer thread after 10000 ms unless onValues cancels it first.
        requestTimeout = new ImageRequestTimeout(this, current);
        requestTimer.schedule(requestTimeout, 10000L);
    }

    @Override
    public void onStart(JSONObject message) {
        synchronized (this) {
            // A new start replaces the settings and resets the id to 0 before capturing, even when
            // a session is already running.
            captureSettings = message;
            viewHierarchyId = 0;
            capturing = true;
        }
        capture();
    }

    @Override
    public void onFinish(JSONObject message) {
        synchronized (this) {
            capturing = false;
        }
        // Cancelling the debounced task stops a capture that was asked for but has not run yet.
        retryTimer.cancel();
    }

    @Override
    public void onRefresh() {
        capture();
    }

    // an image the ImageLoader asked the dashboard for
    @Override
    public void onValues(JSONObject message) {
        // The reply goes to the loader first; the in-flight timeout is then taken and cleared
        // under the lock, so only one reply can claim it.
        imageLoader.onImageReceived(message);
        ImageRequestTimeout answered;
        synchronized (this) {
            answered = requestTimeout;
            requestTimeout = null;
        }
        // TimerTask.cancel returns true only when the timeout has not run yet; if it already
        // fired, its own run submitted the ClearPendingTask, so none is submitted here. A reply
        // with no timeout pending submits nothing.
        if (answered != null && answered.cancel()) {
            threading.createTask(new ClearPendingTask(answered)).submit();
        }
    }

    // the dashboard changed what it shows: send a new capture
    @Override
    public void onCodeBlockDefined(JSONObject message) {
        // All three dashboard change events share capture, which acts only while a session is
        // active.
        capture();
    }

    @Override
    public void onCount(JSONObject message) {
        capture();
    }

    @Override
    public void onCodeBlockEnd(JSONObject message) {
        capture();
    }
}
