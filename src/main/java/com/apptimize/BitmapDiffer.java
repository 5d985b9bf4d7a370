/*
 * Reports the bounding rectangle of pixels that differ between the current bitmap and the one
 * passed on the previous call. Two raw pixel buffers hold the last two frames. Each new frame is
 * written into the buffer that is not holding the previous frame, and currentIndex then flips
 * between 0 and 1. The first call, or a change in size or raw byte count, resets both buffers
 * through saveFrame and reports the whole bitmap as changed. Otherwise computeDiffRect compares
 * the buffers byte by byte, and both buffers are rewound to position zero before and after the
 * scan.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class BitmapDiffer {
    private static final String TAG = BitmapDiffer.class.getSimpleName();

    /**
     * Both buffers always have the same capacity, and currentIndex picks the one that receives the
     * next frame.
     */
    private ByteBuffer[] buffers = new ByteBuffer[2];
    private int currentIndex = 1;

    private Rect lastRect = new Rect();

    /**
     * Allocates both buffers at the bitmap's raw size and stores the frame in buffers[0]. Setting
     * currentIndex to 1 makes the next frame land in the other buffer, and lastRect records the
     * dimensions that hasSameSize checks.
     */
    private void saveFrame(Bitmap bitmap) {
        int rawBitmapSize = bitmap.getHeight() * bitmap.getRowBytes();
        buffers[0] = ByteBuffer.allocate(rawBitmapSize);
        buffers[1] = ByteBuffer.allocate(rawBitmapSize);
        bitmap.copyPixelsToBuffer(buffers[0]);
        buffers[0].rewind();
        currentIndex = 1;
        lastRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private boolean hasSameSize(final Bitmap bitmap) {
        Rect currentRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return (currentRect.width() == lastRect.width() && currentRect.height() == lastRect.height());
    }

    public Rect getChangedRegion(Bitmap bitmap) {
        int rawBitmapSize = bitmap.getHeight() * bitmap.getRowBytes();

        // The capacity check catches bitmaps whose width and height match but whose row stride
        // differs. For example, moving from 4-byte to 2-byte pixels halves the raw size, which
        // forces a reset.
        if (buffers[0] == null || rawBitmapSize != buffers[0].capacity() || !hasSameSize(bitmap)) {
            // images are definitely not the same or this is the first one
            saveFrame(bitmap);
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        bitmap.copyPixelsToBuffer(buffers[currentIndex]);
        buffers[currentIndex].rewind();
        // After the flip, currentIndex points at the older frame, which the next call overwrites.
        currentIndex = 1 - currentIndex; // swap between index 0 and 1

        // Bytes per pixel is derived by integer division, so a bitmap 100 pixels wide with 400 row
        // bytes gives 4.
        int colorChannels = bitmap.getRowBytes() / bitmap.getWidth();

        Rect r = computeDiffRect(bitmap.getWidth(), bitmap.getHeight(), bitmap.getRowBytes(), colorChannels);

        // rewind so that we can compare again later
        buffers[0].rewind();
        buffers[1].rewind();

        return r;
    }

    private Rect computeDiffRect(int width, int height, int bytesPerRow, int bytesPerPixel) {
        int minWidth = Integer.MAX_VALUE;
        int minHeight = Integer.MAX_VALUE;
        int maxWidth = 0;
        int maxHeight = 0;

        // Relative get reads both buffers in lockstep, so each pass compares byte i of one frame
        // with byte i of the other.
        for (int i = 0; i < buffers[0].capacity(); i++) {
            if (buffers[0].get() != buffers[1].get()) {
                // Example: with bytesPerRow 400 and bytesPerPixel 4, byte i=1210 gives row
                // 1210/400=3 and column (1210%400)/4=2.
                int col = (i % bytesPerRow) / bytesPerPixel;
                minWidth = Math.min(col, minWidth);
                maxWidth = Math.max(col, maxWidth);

                int row = i / bytesPerRow;
                minHeight = Math.min(row, minHeight);
                maxHeight = Math.max(row, maxHeight);
            }
        }

        // If no byte differs, the minimums stay at MAX_VALUE and exceed the zero maximums, so
        // identical frames yield null rather than an empty Rect.
        if (minWidth > maxWidth || minHeight > maxHeight) {
            // no differences found
            return null;
        }

        // Rect's right and bottom edges are exclusive, so adding 1 includes the last differing
        // pixel, and clamping keeps the edges within the bitmap.
        int bottom = Math.min(height, maxHeight + 1);
        int right = Math.min(width, maxWidth + 1);

        return new Rect(minWidth, minHeight, right, bottom);
    }

}
