/*
 * A task that, when run, writes a trace line from a class constant and then tells the listener
 * that the user enrolled in the given test. The constant is built once in the static block, before
 * any instance exists.
 */
package com.apptimize;

class EnrollmentNotifier extends BaseTask {
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    final ExperimentManager owner;
    /**
     * Built once when the class loads and shared by every instance.
     */
    private static final String d;

    // XOR-decodes the string constant.
    static {
        // The loop alternates two phases through decodeNext. One phase XORs the character at index
        // with a key chosen by index % 5; the other checks whether every character is done. For
        // example, index 7 gives 7 % 5 = 2, so that character is XORed with 19.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean decodeNext = length == 1;
        while (true) {
            if (decodeNext) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 80;
                        break;
                    case 1:
                        key = 75;
                        break;
                    case 2:
                        key = 19;
                        break;
                    case 3:
                        key = 68;
                        break;
                    default:
                        key = 58;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
                decodeNext = false;
                continue;
            }
            // The loop ends only here, once index has passed the last character.
            if (length <= index) {
                // intern returns the pooled canonical copy, so equal strings elsewhere share this
                // instance.
                d = new String(chars).intern();
                break;
            }
            decodeNext = true;
        }
    }

    EnrollmentNotifier(ExperimentManager owner, Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener, ApptimizeTestInfo apptimizeTestInfo) {
        this.owner = owner;
        this.listener = onTestEnrollmentChangedListener;
        testInfo = apptimizeTestInfo;
    }

    @Override
    public void run() {
        // The trace is written before the listener runs, so it appears even if the listener
        // throws.
        TraceLog.write(d);
        listener.onEnrolledInTest(testInfo);
    }
}
