/*
 * Final step of a pipeline run in CompletionChain: it logs a fixed debug message under the chain's
 * tag, then runs the completion callback it wraps. The message is rebuilt from an encoded constant
 * when the class loads.
 */
package com.apptimize;

class ChainCompleteTask extends BaseTask {
    final BaseTask completionCallback;
    final CompletionChain owner;
    private static final String d;

    // XOR-decodes the string constant.
    static {
        // Each character is XORed with a key that cycles with its position modulo 5; when index
        // reaches the length, the result is interned into d.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean decodeNext = length == 1;
        while (true) {
            if (decodeNext) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 119;
                        break;
                    case 1:
                        key = 46;
                        break;
                    case 2:
                        key = 14;
                        break;
                    case 3:
                        key = 120;
                        break;
                    default:
                        key = 28;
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

    ChainCompleteTask(CompletionChain owner, BaseTask completionCallback) {
        this.owner = owner;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        // The log comes first, so it appears before any output of the callback.
        ApptimizeLog.debug(CompletionChain.TAG, d);
        // Runs on the same thread, so an exception from the callback propagates to whoever runs
        // this task.
        completionCallback.run();
    }
}
