/*
 * Runs an InitializeSdkTask at once on the current thread, with this step as its owner and with
 * false.
 */
package com.apptimize;

/** The setup's step on the caller's thread: the guard, the hook engine and the lifecycle trackers. */
final class SetupStep extends BaseTask {
    final SetupTask owner;

    SetupStep(SetupTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        new InitializeSdkTask(this, false).run();
    }
}
