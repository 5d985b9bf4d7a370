/*
 * Wraps a task so it runs through InvocationProxy.executeNamed under the executor's tag and a
 * fixed name. The RunnableDelegate created here calls back into this object's runnable.
 */
package com.apptimize;

class RunnablePostTask extends BaseTask {

    final TaskExecutor taskExecutor;
    final BaseTask runnable;

    final private static String taskName = decode("");

    RunnablePostTask(TaskExecutor taskExecutor, BaseTask runnable) {
        this.taskExecutor = taskExecutor;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        InvocationProxy.executeNamed(TaskExecutor.TAG, new RunnableDelegate(this), taskName);
    }

    // Decodes an XOR-obfuscated string constant
    private static String decode(String encoded) {
        // Keys cycle with period five: index 4 uses 18 and index 5 starts again at 39. Interning
        // returns the shared String instance for equal contents.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
