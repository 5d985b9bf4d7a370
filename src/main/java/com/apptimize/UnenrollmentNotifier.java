/*
 * Task that writes a trace line and then tells the enrollment listener that the test in testInfo
 * was unenrolled, with the stored reason. The trace text is a constant decoded once in the static
 * block, and TraceLog drops it unless debug tracing is on.
 */
package com.apptimize;

class UnenrollmentNotifier extends BaseTask {
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    final Apptimize.UnenrollmentReason reason;
    final ExperimentManager owner;
    /**
     * The trace line run writes, set once when the class loads.
     */
    private static final String d;

    // XOR-decodes the string constant.
    static {
        // Each character is XORed with one of five keys chosen by its index modulo 5; the loop
        // alternates a bounds check with one decode step, and the finished text is interned.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean decodeNext = length == 1;
        while (true) {
            if (decodeNext) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 69;
                        break;
                    case 1:
                        key = 9;
                        break;
                    case 2:
                        key = 8;
                        break;
                    case 3:
                        key = 71;
                        break;
                    default:
                        key = 30;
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

    UnenrollmentNotifier(ExperimentManager owner, Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener, ApptimizeTestInfo apptimizeTestInfo, Apptimize.UnenrollmentReason unenrollmentReason) {
        this.owner = owner;
        this.listener = onTestEnrollmentChangedListener;
        testInfo = apptimizeTestInfo;
        reason = unenrollmentReason;
    }

    @Override
    public void run() {
        // Tracing comes before the listener call, so the line is written even if the listener
        // throws.
        TraceLog.write(d);
        listener.onUnenrolledInTest(testInfo, reason);
    }
}
