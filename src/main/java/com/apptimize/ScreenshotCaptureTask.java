/*
 * Hands a captured bitmap and the activity it came from to the image listener for processing.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotCaptureTask extends BaseTask {

    final ImageListener imageListener;

    final Activity activity;

    final Bitmap shotBitmap;

    ScreenshotCaptureTask(ImageListener imageListener, Activity activity, Bitmap shotBitmap) {
        this.imageListener = imageListener;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
    }

    @Override
    public void run() {

        // On this path the third argument is always null and the last is always true. What they
        // change is decided inside processScreenshot.
        imageListener.processScreenshot(activity, shotBitmap, null, true);
    }

}
