/*
 * Builds view-hierarchy information from a bitmap and a JSON hierarchy and sends it through the
 * image listener. On ViewHierarchyException it reschedules the listener's retry timer with 200.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ViewHierarchyCaptureTask extends BaseTask {

    final ImageListener imageListener;

    final Bitmap shotBitmap;

    final JSONArray viewHierarchy;

    ViewHierarchyCaptureTask(ImageListener imageListener, Bitmap shotBitmap, JSONArray viewHierarchy) {
        this.imageListener = imageListener;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        try {
            // Capture view hierarchy information
            int viewHierarchyId = imageListener.viewHierarchyId + 1;
            JSONObject viewHierarchyInfo = imageListener.buildViewHierarchy(shotBitmap, imageListener.captureSettings, viewHierarchyId, viewHierarchy);

            // A null build result means nothing is sent, the id is not advanced and no retry is
            // scheduled.
            if(viewHierarchyInfo == null) {
                return;
            }
            imageListener.sendViewHierarchy(viewHierarchyInfo);
            // The id is stored only after sending succeeds, so a null result or an exception
            // leaves it unchanged. For example, a stored 4 means this attempt uses 5, and a retry
            // uses 5 again.
            imageListener.viewHierarchyId = viewHierarchyId;

        } catch (ViewHierarchyException e) {
            // try again later
            imageListener.retryTimer.reschedule(200L);
        }
    }

}
