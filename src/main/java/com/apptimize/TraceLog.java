/*
 * Collects trace lines in a buffered writer on standard output when DebugConfig.debug is set, and
 * drops them otherwise. Each append writes its line under the writer's lock; the first append
 * after a flush sets dirty and submits one TraceFlushTask to the default pool, so a burst of lines
 * costs a single flush.
 */
package com.apptimize;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Trace of SDK decisions, written (in debug builds only) through a buffered writer
 * that a TraceFlushTask flushes off the caller's thread.
 */
class TraceLog {
    static final String TAG = TraceLog.class.getSimpleName();
    private static final TraceLog instance = new TraceLog();

    final Writer writer = DebugConfig.debug ? new BufferedWriter(new OutputStreamWriter(System.out)) : null;
    /**
     * Guarded by the writer's lock; true while a flush is pending.
     */
    boolean dirty;

    static void write(String line) {
        instance.append(line);
    }

    static void writeFormatted(String format, Object... args) {
        instance.append(String.format(format, args));
    }

    private void append(String line) {
        if (this.writer == null) {
            return;
        }
        synchronized (this.writer) {
            try {
                this.writer.write(line);
                this.writer.write('\n');
            } catch (IOException e) {
                ApptimizeLog.debugWithThrowable(TAG, line, e);
                return;
            }
            if (this.dirty) {
                return;
            }
            this.dirty = true;
        }
        // Submitted outside the lock, and only by the append that turned dirty from false to true.
        ThreadPools.defaultPool.submit(new TraceFlushTask(this));
    }
}
