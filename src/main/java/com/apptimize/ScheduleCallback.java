/*
 * Main-thread step of a capture. It stops when there is nothing to capture, and retries through a
 * timer until the root view has a size. It then draws and describes the window and hands both to
 * background tasks.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.json.JSONArray;

/**
 * Runs on the main thread for the current activity: draws its window into a bitmap and describes its views,
 * then hands both to background tasks that send the screenshot and the view hierarchy to the dashboard.
 */
class ScheduleCallback implements ActivityTask {

    final ScheduleTask parent;

    ScheduleCallback(ScheduleTask parent) {
        this.parent = parent;
    }

    @Override
    public void execute(Activity activity) {
        ImageListener listener = parent.imageListener;
        // A null activity, or a listener that is no longer capturing, ends this pass without a
        // retry.
        if (activity == null || !listener.isCapturing()) {
            return;
        }
        View root = activity.getWindow().getDecorView().getRootView();
        // A zero size would make createBitmap throw, so the capture is tried again through the
        // listener's timer 200 ms later.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            // not laid out yet
            listener.retryTimer.reschedule(200L);
            return;
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 root needs 1080*1920*4 = 8,294,400
        // bytes, about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The hierarchy is described here on the main thread before either task runs, so both
        // tasks see the same screen as the bitmap.
        JSONArray hierarchy = listener.describeViews(root);
        listener.threading.createTask(new ScreenshotCaptureTask(listener, activity, bitmap)).submit();
        listener.threading.createTask(new ViewHierarchyCaptureTask(listener, bitmap, hierarchy)).submit();
    }
}
