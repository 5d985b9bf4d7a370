/*
 * Runs the task held by its parent RunnablePostTask directly, on whatever thread invokes this
 * delegate.
 */
package com.apptimize;

class RunnableDelegate extends BaseTask {

    final RunnablePostTask parent;

    RunnableDelegate(RunnablePostTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.runnable.run();
    }

}
