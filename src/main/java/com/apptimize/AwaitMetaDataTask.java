/*
 * Blocks until the shared metadata latch reaches zero or a bounded timeout passes, but only when
 * the SDK's current state asks for a wait. The owning MetaDataUpdateTask supplies two things: the
 * options holding the timeout, and the wait reason whose message is logged if the wait ends with
 * metadata still missing. A null timeout means no wait at all.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

class AwaitMetaDataTask  extends BaseTask  {
    private final static String[] awaitStrings = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    final MetaDataUpdateTask owner;

    AwaitMetaDataTask(MetaDataUpdateTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean branchFlag = Apptimize.branchFlag;
        if (Apptimize.instance.getCurrentState().shouldAwaitMetaData()) {
            waitBlock:
            try {
                Long timeout = this.owner.options.getUpdateMetaDataTimeout();
                if (timeout != null) {
                    // Timeouts outside 1..5000 ms are clamped to 5000 and the change is logged.
                    // For example, 0 or 12000 becomes 5000, while 3000 is kept as is.
                    if (timeout <= 0L || timeout > 5000L) {
                        ApptimizeLog.infoForced(Apptimize.logTag, new StringBuilder().append(AwaitMetaDataTask.awaitStrings[0]).append(timeout).append(AwaitMetaDataTask.awaitStrings[5]).append(5000L).append("").toString());
                        timeout = 5000L;
                    }
                    ApptimizeLog.debug(Apptimize.logTag, AwaitMetaDataTask.awaitStrings[7] + timeout + AwaitMetaDataTask.awaitStrings[4] + System.currentTimeMillis());
                    // The boolean that await returns is ignored, so whether the latch really
                    // reached zero is checked again further down by reading its count.
                    Apptimize.metaDataLatch.await(timeout.longValue(), TimeUnit.MILLISECONDS);
                    ApptimizeLog.debug(Apptimize.logTag, AwaitMetaDataTask.awaitStrings[3] + System.currentTimeMillis());
                    if (!branchFlag) break waitBlock;
                }
                ApptimizeLog.debug(Apptimize.logTag, AwaitMetaDataTask.awaitStrings[2]);
            }
            catch (InterruptedException e) {
                // Restores the interrupt status that await cleared, so code further up this thread
                // can still see the interruption.
                Thread.currentThread().interrupt();
                ApptimizeLog.warningForcedWithThrowable(Apptimize.logTag, AwaitMetaDataTask.awaitStrings[1], e);
            }
            // A count of zero means metadata arrived and nothing more is logged; otherwise the
            // owner's wait reason is reported as a warning.
            if (Apptimize.metaDataLatch.getCount() <= 0L) return;
            ApptimizeLog.warningForced(Apptimize.logTag, this.owner.reason.getMessage());
            if (!branchFlag) return;
        }
        // Also reached when the state needs no wait: an info message is logged only if a timeout
        // is configured and the latch has not yet counted down.
        if (this.owner.options.getUpdateMetaDataTimeout() == null) return;
        if (Apptimize.metaDataLatch.getCount() <= 0L) return;
        ApptimizeLog.info(Apptimize.logTag, AwaitMetaDataTask.awaitStrings[6]);
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        // Each character is XORed with one of five keys picked by its index modulo 5, so indices
        // 0, 5 and 10 share a key. Running the same pass twice gives back the input, and the
        // result is interned.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
