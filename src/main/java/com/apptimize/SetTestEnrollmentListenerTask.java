/*
 * Installs the test-enrollment listener carried by the owning TestEnrollmentListenerTask, unless
 * the crash guard reports that the SDK is disabled. The listener goes to the experiment manager if
 * one exists and is also kept in a static field of Apptimize.
 */
package com.apptimize;

class SetTestEnrollmentListenerTask extends BaseTask {
    private final static String logTag = decode("");
    
    final TestEnrollmentListenerTask owner;
    
    SetTestEnrollmentListenerTask(TestEnrollmentListenerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A true result from logIfDisabled ends the task before any listener is stored. With no
        // crash guard, the listener is installed without this check.
        if (Apptimize.crashGuard != null && Apptimize.crashGuard.logIfDisabled(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, SetTestEnrollmentListenerTask.logTag)) {
            return;
        }
        if (Apptimize.experimentManager != null) {
            Apptimize.experimentManager.setTestEnrollmentListener(this.owner.listener);
        }
        // The static field is set even when no experiment manager exists yet, so the listener is
        // kept in either case.
        Apptimize.testEnrollmentListener = this.owner.listener;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        // Characters are XORed with a key that repeats every five positions, and the decoded
        // string is interned.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
