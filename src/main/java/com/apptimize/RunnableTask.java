/*
 * Task that runs the Runnable held by its PostRunnableTask parent, read when run starts.
 */
package com.apptimize;

class RunnableTask extends BaseTask {

    final PostRunnableTask parent;

    RunnableTask(PostRunnableTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.runnable.run();
    }
}
