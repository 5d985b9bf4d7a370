/*
 * Runs the connection's read loop for the generation given at creation, so each task stays bound
 * to the opening it was made for.
 */
package com.apptimize;

/**
 * Reader thread task of a SocketConnection: connects, shakes hands and reads frames for one opening.
 */
class FrameReadTask extends BaseTask {

    final SocketConnection connection;

    /**
     * Fixed when the task is made; readLoop receives this value, not whatever generation is
     * current when the task runs.
     */
    final int generation;

    FrameReadTask(SocketConnection connection, int generation) {
        this.connection = connection;
        this.generation = generation;
    }

    @Override
    public void run() {
        connection.readLoop(generation);
    }
}
