/*
 * Opens the file read-write and takes an exclusive channel lock on start, then releases the lock
 * and closes the file on stop. Both fields are non-null only between a successful start and the
 * next stop.
 */
package com.apptimize;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Lifecycle hook that holds an exclusive lock on a file, so that the app's processes take turns.
 */
class FileLifecycleHook extends LifecycleHook {
    private final File file;
    private RandomAccessFile lockFile = null;
    private FileLock lock = null;

    FileLifecycleHook(File file) {
        this.file = file;
    }

    @Override
    public void onStart() throws IOException {
        // Opening with "rw" creates the file when it does not exist, and FileChannel.lock blocks
        // until no other process holds the lock, so onStart can wait indefinitely.
        this.lockFile = new RandomAccessFile(this.file, "rw");
        try {
            this.lock = this.lockFile.getChannel().lock();
        } catch (IOException e) {
            // A failed lock closes the file and clears the field before rethrowing, so a failed
            // start leaves nothing open and a later onStop does nothing.
            this.lockFile.close();
            this.lockFile = null;
            throw e;
        }
    }

    @Override
    public void onStop() throws IOException {
        try {
            if (this.lock != null) {
                this.lock.release();
            }
        } finally {
            // The finally block clears both fields and closes the file even when release throws,
            // so the hook always ends stopped; stop without a start is a no-op.
            this.lock = null;
            if (this.lockFile != null) {
                this.lockFile.close();
            }
            this.lockFile = null;
        }
    }
}
