/*
 * Writes one prepared frame to the connection's socket and flushes it. It holds the write lock
 * while doing so, so writes that take the same lock do not interleave.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask extends BaseTask {

    final SocketConnection connection;

    final byte[] frame;

    FrameWriteTask(SocketConnection connection, byte[] frame) {
        this.connection = connection;
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            synchronized (connection.writeLock) {
                // With a null socket the frame is dropped without any report. I/O and runtime
                // failures go to the listener instead of escaping run.
                if (connection.socket == null) {
                    return;
                }
                OutputStream stream = connection.socket.getOutputStream();
                stream.write(frame);
                stream.flush();
            }
        } catch (IOException e) {
            connection.listener.onFailure(e);
        } catch (RuntimeException e) {
            connection.listener.onFailure(e);
        }
    }

}
