/*
 * Installs the experiment-run listener carried by the outer ExperimentRunListenerTask, unless the
 * crash guard reports that the SDK is disabled. The listener goes to the experiment manager if one
 * exists and is also kept in a static field of Apptimize.
 */
package com.apptimize;

class SetExperimentRunListenerTask extends BaseTask {
    private final static String logTag = decode("");
    
    final ExperimentRunListenerTask outer;
    
    SetExperimentRunListenerTask(ExperimentRunListenerTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // A true result from logIfDisabled ends the task before any listener is stored. With no
        // crash guard, the listener is installed without this check.
        if (Apptimize.crashGuard != null && Apptimize.crashGuard.logIfDisabled(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, SetExperimentRunListenerTask.logTag)) {
            return;
        }
        if (Apptimize.experimentManager != null) {
            Apptimize.experimentManager.setExperimentRunListener(this.outer.listener);
        }
        // The static field is set even when no experiment manager exists yet, so the listener is
        // kept in either case.
        Apptimize.experimentRunListener = this.outer.listener;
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
                    key = 28;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
