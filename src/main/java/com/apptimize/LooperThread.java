/*
 * Runs a background thread that owns an Android Looper. startNew starts the thread and blocks on a
 * one-count latch until run has prepared the looper and stored it, so callers normally get a
 * non-null getLooper result. If the waiting thread is interrupted, the interrupt is swallowed and
 * startAndWait can return before looper is set.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class LooperThread extends Thread {
    private static final String logTag = LooperThread.class.getSimpleName();
    /**
     * Written on the new thread and read by others; the latch countDown/await pair makes the write
     * visible to a caller that waited in startAndWait.
     */
    private Looper looper;

    private final CountDownLatch readyLatch = new CountDownLatch(1);

    static public LooperThread startNew() {
        LooperThread looperThread = new LooperThread();
        looperThread.startAndWait();
        return looperThread;
    }

    private LooperThread() {
        // The thread name comes from the string table.
        super(decode(s(), 0));
    }

    public Looper getLooper() {
        return looper;
    }

    private void startAndWait() {
        start();

        try {
            readyLatch.await();
        } catch (InterruptedException ignored) { }

        // The log shows looper, which is null if the wait ended through an interrupt.
        ApptimizeLog.debug(logTag, decode(s(), 1) + looper);
    }

    @Override
    public void run() {
        // prepare must come before myLooper, or myLooper returns null for this thread.
        Looper.prepare();

        looper = Looper.myLooper();
        // Counted down only after the assignment, so the waiter never sees the latch open with
        // looper unset.
        readyLatch.countDown();

        // loop blocks until the looper quits, keeping the thread alive until then.
        Looper.loop();
    }

    /**
     * XOR-decodes one entry of the obfuscated string table.
     */
    private static String decode(String[] arr, int idx) {
        char[] cs = arr[idx].toCharArray();
        for (int i = 0, len = cs.length; i < len; i++) {
            cs[i] ^= i % 5 == 0 ? '3' :
                    i % 5 == 1 ? 'x':
                            i % 5 == 2 ? '4' : i % 5 == 3 ? '>' : '9';
        }
        return new String(cs).intern();
    }

    private static String[] s() {
        final String[] obfStr = new String[2];

        obfStr[0] = "\u82c5\u0989\u690d\u29c4\u7ff3\u072f\u7750\u02a1\u0579\u1e18\ubf33\u472e\u04cd";
        obfStr[1] = "\u93b3\u496b\u26a9\ua9ff\uf1aa\u4a97\ubbf6\u93b9";

        return obfStr;
    }
}
