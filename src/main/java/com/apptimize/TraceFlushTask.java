/*
 * Flushes the TraceLog's buffered writer on a pool thread and clears the log's dirty flag, which
 * lets the next append submit another flush. The writer's lock is held during the flush, so
 * appends wait and no line is written between the flush and the reset of the flag.
 */
package com.apptimize;

class TraceFlushTask extends BaseTask {
    final TraceLog owner;
    /**
     * Message logged when a flush fails, set once by the static block.
     */
    private static final String d;

    // XOR-decodes the string constant.
    static {
        // Each character is XORed with a key picked by its index modulo 5; the loop alternates a
        // bounds check with one decode step until every character is done, then interns the
        // result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean decodeNext = length == 1;
        while (true) {
            if (decodeNext) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 72;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 84;
                        break;
                    case 3:
                        key = 84;
                        break;
                    default:
                        key = 89;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
                decodeNext = false;
                continue;
            }
            if (length <= index) {
                d = new String(chars).intern();
                break;
            }
            decodeNext = true;
        }
    }

    TraceFlushTask(TraceLog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.writer != null) {
            synchronized (this.owner.writer) {
                try {
                    this.owner.writer.flush();
                    this.owner.dirty = false;
                } catch (Exception e) {
                    ApptimizeLog.debugWithThrowable(TraceLog.TAG, d, e);
                }
            }
        }
    }
}
