/*
 * Applies the variants of the active experiments through the tracker, but only when the images for
 * those experiments are already cached. If they are not, it logs and returns without applying
 * anything. When the task is built with applyImmediately, it then posts an ApplyChangesCallback
 * holding this task to the tracker's main thread.
 */
package com.apptimize;

import java.util.List;

class ApplyChangesTask extends BaseTask {

    final boolean applyImmediately;
    final ViewTracker tracker;

    final private static String logMessage = decode("");

    ApplyChangesTask(ViewTracker tracker, boolean applyImmediately) {
        this.tracker = tracker;
        this.applyImmediately = applyImmediately;
    }

    /**
     * Applies the current variants, and posts a callback when they should be applied immediately
     */
    @Override
    public void run() {
        List<Reference> actions = tracker.variantStore.getActiveExperiments();

        // The cache check comes before apply, so the variant applier is never called with
        // experiments whose images are not yet cached.
        if (!tracker.images.isCached(actions)) {
            ApptimizeLog.infoForced(ViewTracker.TAG, logMessage);
            return;
        }

        tracker.variantApplier.apply(actions);

        if (applyImmediately) {
            tracker.mainThread.post(new ApplyChangesCallback(this));
        }
    }

    // Decodes an XOR-obfuscated string constant
    private static String decode(String encoded) {
        // Each char is XORed with one of five keys chosen by its index mod 5: index 0 uses 9 and
        // index 6 uses 98. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
